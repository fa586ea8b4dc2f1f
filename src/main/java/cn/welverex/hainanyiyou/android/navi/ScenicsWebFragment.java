package cn.welverex.hainanyiyou.android.navi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.callback.MZTJsInterface;

/**
 * 景点网页 tab of DaohangActivity: a WebView with MZTJsInterface as "mzt", loading the page of
 * its "url" argument (as test.SceneWebFragment does for its fixed page).
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ScenicsWebFragment extends Fragment {
	private static final String TAG = ScenicsWebFragment.class.getSimpleName();
	private final int LOAD_START_EVENT = 100;
	private final int DISSMISS_LOADING_EVENT = 101;
	private final int CHANGE_TITLE_WHAT = 1;
	private final int CHNAGE_TITLE_DELAYMILLIS = 300;
	private final int MAX_SUFFIX_NUMBER = 3;
	private final char SUFFIX = '.';

	private WebView webView;
	private String mRootUrl;
	private RotateAnimation mAnim;
	private LinearLayout loadingll;
	private ImageView iv_route;
	private TextView tv, tv_point;

	boolean error_status = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.activity_mzt_web_show, container, false);
		initLoadingLayout(rl);

		webView = (WebView) rl.findViewById(R.id.view_product_show);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		//设置字体为默认
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.addJavascriptInterface(new MZTJsInterface(getActivity()), "mzt");

		Bundle args = getArguments();
		mRootUrl = args == null ? null : args.getString("url");
		Log.i(TAG, "mRootUrl = " + mRootUrl);

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i(TAG, "errorCode = " + errorCode + ";description = " + description + ";failingUrl = " + failingUrl);
				error_status = true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading(true);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					handler.removeMessages(DISSMISS_LOADING_EVENT);
					handler.sendEmptyMessageDelayed(DISSMISS_LOADING_EVENT, 100);
				}
			}
		});

		handler.removeMessages(LOAD_START_EVENT);
		handler.sendEmptyMessageDelayed(LOAD_START_EVENT, 500);

		return rl;
	}

	private void initLoadingLayout(View view) {
		loadingll = (LinearLayout) view.findViewById(R.id.loadingll);
		iv_route = (ImageView) view.findViewById(R.id.iv_route);
		tv = (TextView) view.findViewById(R.id.tv);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加载失败时点击重试
				if (error_status && webView != null) {
					error_status = false;
					webView.reload();
				}
			}
		});
		tv_point = (TextView) view.findViewById(R.id.tv_point);

		mAnim = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnim.setDuration(2000);
		mAnim.setRepeatCount(RotateAnimation.INFINITE);
		mAnim.setRepeatMode(RotateAnimation.RESTART);
		mAnim.setStartTime(-1);
	}

	private Handler handler = new Handler() {
		private int num = 0;

		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_TITLE_WHAT) {
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				num += 1;
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < num; i++) {
					builder.append(SUFFIX);
				}
				tv_point.setText(builder.toString());
				if (loadingll.getVisibility() == View.VISIBLE && !error_status) {
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHNAGE_TITLE_DELAYMILLIS);
				} else {
					num = 0;
				}
			} else if (msg.what == DISSMISS_LOADING_EVENT) {
				showLoading(false);
			} else if (msg.what == LOAD_START_EVENT) {
				if (webView != null && mRootUrl != null) {
					webView.loadUrl(mRootUrl);
				}
			}
		};
	};

	public void showLoading(boolean show) {
		if (tv == null) {
			return;
		}
		if (show) {
			webView.setVisibility(View.GONE);
			loadingll.setVisibility(View.VISIBLE);
			if (isAdded()) {
				tv.setText(getString(R.string.loading));
			}
			iv_route.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.VISIBLE);
			iv_route.startAnimation(mAnim);
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
		} else {
			tv_point.setVisibility(View.GONE);
			iv_route.setVisibility(View.GONE);
			mAnim.cancel();
			if (error_status) {
				// 加载失败页
				if (isAdded()) {
					tv.setText(getString(R.string.load_fail));
				}
				webView.setVisibility(View.GONE);
				loadingll.setVisibility(View.VISIBLE);
			} else {
				tv.setText("");
				webView.setVisibility(View.VISIBLE);
				loadingll.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
}
