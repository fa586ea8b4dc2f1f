package cn.welverex.hainanyiyou.android.callback;

/**
 * Callbacks for one request; each carries the tag the request was made with.
 */
public interface HttpResponseCallBack {
    void onStart(String tag);

    void onSuccess(String result, String tag);

    void onFailure(Exception e, String tag);

    void onFinish(int respCode, String tag);
}
