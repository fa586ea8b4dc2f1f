package cn.welverex.hainanyiyou.android.callback;

/**
 * Callbacks for one request; onFinish carries a numeric flag and a file URL, not the service URL.
 */
public interface HttpResponseCallBack {
    void onStart(String serviceUrl);

    void onSuccess(String serviceUrl, String response);

    void onFailure(Exception ex, String serviceUrl);

    void onFinish(int flagNum, String fileUrl);
}
