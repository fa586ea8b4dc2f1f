/*
 * Displays the page whose address arrives in the "url" intent extra. While a page loads, a loading
 * overlay covers the WebView: a rotating image, cycling dots and status text. onPageStarted raises
 * the overlay, and the chrome client posts a dismiss message 100 ms after progress reaches 100.
 * showLoading then reveals the page, or a failure message if onReceivedError set error_status;
 * tapping that message clears the flag and reloads. Links ending in "aquit" close the activity,
 * and other links go through NetworkUtils.openIfNotAppPage.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.callback.MZTJsInterface;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.NetworkUtils;

/**
 * 详情
 */
public class MZTWebActivity extends Activity {
	private static final String TAG = MZTWebActivity.class.getSimpleName();

	private static final int CHANGE_TITLE_WHAT = 1;

	private static final int DISMISS_LOADING_EVENT = 100;
	private static final int CHANGE_TITLE_DELAYMILLIS = 300;// 动画延时
	private static final char SUFFIX = '.';
	private static final int MAX_SUFFIX_NUMBER = 3;// 最大占位

	private WebView webView;
	private ImageView iv_route;
	private TextView tv;
	private TextView tv_point;
	private LinearLayout loadingll;
	private RotateAnimation mAnim;
	
	/**
	 * Set by onReceivedError and read when loading ends. It stays set until the retry tap clears
	 * it.
	 */
	boolean error_status = false;// 默认状态为加载成功

	private String mRootUrl;

	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mzt_web_show);
		ZndlApplication.getInstance().addActivity(this);
		initLoadingLayout();
		webView = (WebView) this.findViewById(R.id.view_product_show);
		WebSettings webSettings = webView.getSettings();

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The "mzt" JavaScript bridge is attached only when NetworkUtils.isAppPage accepts the
		// starting URL.
		if (NetworkUtils.isAppPage(getIntent().getStringExtra("url"))) {
			webView.addJavascriptInterface(new MZTJsInterface(this), "mzt");
		}
		mRootUrl = getIntent().getStringExtra("url");
		
		Log.i(TAG, "mRootUrl = " + mRootUrl);
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String  contentDisposition, String mimetype,
					long contentLength) {
				Log.i(TAG, "=========>开始下载 url =" + url);
				Uri uri = Uri.parse(url);
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL, rather
				// than being saved by the WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				MZTWebActivity.this.startActivity(intent);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i(TAG,"errorCode = " + errorCode + ";description = " + description + ";failingUrl = "
						+ failingUrl);
					error_status = true;
			}

			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "---onPageFinished---");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The base implementation cancels the request, so a page with a certificate error
				// does not load.
				super.onReceivedSslError(view, handler, error);
				Log.i(TAG, "---onReceivedSslError---");
			}

	
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "---onPageStarted---");
				showLoading(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "url = " + url);
				// Returning true stops the WebView from loading the quit URL after finish().
				if (url.endsWith("aquit")) {
					finish();
					return true;
				} else {
					return NetworkUtils.openIfNotAppPage(MZTWebActivity.this, url);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载完成后延时隐藏加载动画
				if (newProgress >= 100) {
					// Removing any pending dismiss first means repeated 100% callbacks still
					// produce a single dismissal, 100 ms after the last one.
					handler.removeMessages(DISMISS_LOADING_EVENT);
					handler.sendEmptyMessageDelayed(DISMISS_LOADING_EVENT,
							100);
				}
			}

		});
		webView.loadUrl(mRootUrl);
	}



	/**
	 * Runs on the main thread. CHANGE_TITLE_WHAT animates the dots, and DISMISS_LOADING_EVENT ends
	 * the loading state.
	 */
	private Handler handler = new Handler() {
		private int num = 0;

		public void handleMessage(Message msg) {
			if(msg.what == CHANGE_TITLE_WHAT){
				StringBuilder builder = new StringBuilder();
				// num cycles 1, 2, 3, 1…: at 3 it resets to 0 and then increments. The text
				// therefore goes ".", "..", "..." and repeats every 300 ms.
				if(num >= MAX_SUFFIX_NUMBER)
					num = 0;
				num ++;
				for (int i = 0; i < num; i++) {
					builder.append(SUFFIX);
				}
				tv_point.setText(builder.toString());
				// The loop reschedules itself only while the overlay is visible. Once the overlay
				// is hidden the loop stops and resets num, so the next load starts from one dot.
				if(loadingll.getVisibility() == View.VISIBLE){
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT,CHANGE_TITLE_DELAYMILLIS);
				}else{
					num = 0;
				}
			}else if(msg.what == DISMISS_LOADING_EVENT){
				showLoading(false);
			}
		};
	};

	private void initLoadingLayout() {
		loadingll = (LinearLayout) findViewById(R.id.loadingll);
		iv_route = (ImageView) findViewById(R.id.iv_route);
		tv = (TextView) findViewById(R.id.tv);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "tv---onClick---");
				if (tv != null) {
					// Only the failure text triggers a reload, so taps during normal loading do
					// nothing.
					if (tv.getText().toString()
							.equals(getString(R.string.load_fail))) {
						if (webView != null) {
							// The flag is cleared before the reload, so the load that follows can
							// end by revealing the page instead of the error again.
							error_status = false;
							webView.reload();
						}
					}
				}
			}
		});
		
		tv_point = (TextView) findViewById(R.id.tv_point);

		initAnim();

		getWindow().setWindowAnimations(R.anim.alpha_in);
	}
	
	private void initAnim(){
		if(mAnim != null){
			mAnim.cancel();
		}
		// Turns from 360 to 0 degrees about the image centre, one turn every 2000 ms, restarting
		// until cancelled.
		mAnim = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnim.setDuration(2000);
		mAnim.setRepeatCount(Animation.INFINITE);
		mAnim.setRepeatMode(Animation.RESTART);
		mAnim.setStartTime(Animation.START_ON_FIRST_FRAME);
	}

	/**
	 * Toggles only the spinner and the dots; the overlay and WebView visibility are unchanged.
	 */
	public void hideProgressBar(boolean hide) {
		Log.i(TAG, "---hideProgressBar---" + hide);
		if (hide) {
			tv_point.setVisibility(View.GONE);
			iv_route.setVisibility(View.GONE);
		} else {
			iv_route.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.VISIBLE);
		}
	}

	private void showLoadErrorPage() {
		error_status = true;
		tv_point.setVisibility(View.GONE);
		iv_route.setVisibility(View.GONE);
		tv.setText(getString(R.string.load_fail));
		
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}
		if (loadingll != null) {
			loadingll.setVisibility(View.VISIBLE);
		}
		if (mAnim != null) {
			mAnim.cancel();
		}
	}

	public void showLoading(boolean show) {
		if (!show) {
			tv_point.setVisibility(View.GONE);
			iv_route.setVisibility(View.GONE);
			if (mAnim != null) {
				mAnim.cancel();
			}
			// An error recorded during this load replaces the page with the failure overlay
			// instead of revealing the WebView.
			if(error_status){
				showLoadErrorPage();
				if (webView != null) {
					webView.setVisibility(View.GONE);
				}
				if (loadingll != null) {
					loadingll.setVisibility(View.VISIBLE);
				}
			}else{
				tv.setText("");
				if (webView != null) {
					webView.setVisibility(View.VISIBLE);
				}
				if (loadingll != null) {
					loadingll.setVisibility(View.GONE);
				}
			}
		} else {
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}
			if (loadingll != null) {
				loadingll.setVisibility(View.VISIBLE);
			}
			iv_route.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.VISIBLE);
			iv_route.startAnimation(mAnim);
			// Starts the dot loop, which keeps rescheduling itself while loadingll is visible.
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
			if (tv != null) {
				tv.setText(getString(R.string.loading));
			}
		}
	}

	@Override
	public void onBackPressed() {
		//点击回退按钮时触发
		//网页回退
		LogUtil.d("lee", "MZTWebActivity onBackPressed ----------------------------");
		// Steps back through the page history first, and only leaves the activity when there is no
		// history left.
		if (webView != null && webView.canGoBack()) {
			LogUtil.d("lee", "MZTWebActivity webView go back ----");
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending dot and dismiss messages so none of them run against views after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (webView != null) {
			webView.clearCache(true);
			webView.destroy();
		}
	}
}
