/*
 * Loads a web page into a WebView, taking the URL from the fragment's "url" argument when
 * arguments exist, and covers the view with a loading overlay until the page completes.
 * onCreateView sets up the overlay and the WebView, then posts a delayed message whose handling
 * calls loadUrl. The WebViewClient and WebChromeClient then move the overlay through its states:
 * showLoading(true) on each page start, and showLoading(false) shortly after progress hits 100.
 * error_status, set on load errors, makes that dismissal show a tappable failure message that
 * reloads the page. onDestroy clears the Handler queue and destroys the WebView.
 */
package cn.welverex.hainanyiyou.android.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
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
import android.webkit.SslErrorHandler;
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
import cn.welverex.hainanyiyou.android.util.NetworkUtils;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class SceneWebFragment extends Fragment{
	private static final String TAG = SceneWebFragment.class.getSimpleName();
	private WebView webView;
	// Handler codes for the deferred first load and the deferred overlay dismissal;
	// CHANGE_TITLE_WHAT is the dot animation tick.
	private final int LOAD_START_EVENT = 100;
	private final int DISMISS_LOADING_EVENT = 101;
	private String mRootUrl;
	private RotateAnimation mAnim;
	LinearLayout loadingll;
	private ImageView iv_route;
	private TextView tv,tv_point;
	private final char SUFFIX = '.';
	private final int CHANGE_TITLE_WHAT = 1;
	private final int CHANGE_TITLE_DELAYMILLIS = 300;
	private final int MAX_SUFFIX_NUMBER = 3;
	
	// True after a load error until the failure text is tapped; showLoading(false) reads it to
	// pick the error message over the page.
	boolean error_status = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.activity_mzt_web_show, null);
		initLoadingLayout(rl);

		webView = (WebView) rl.findViewById(R.id.view_product_show);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);
		//设置字体为默认
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// Page scripts can reach the MZTJsInterface instance through the name mzt.
		webView.addJavascriptInterface(new MZTJsInterface(getActivity()), "mzt");
		mRootUrl = "http://data.travel-portal.example/t/";
		// Without arguments the default URL stays; a bundle lacking a "url" key makes getString
		// return null here.
		if (getArguments() != null) {
			mRootUrl = getArguments().getString("url");
		}
		Log.i(TAG, "mRootUrl = "+mRootUrl);
		
		// Downloads leave the app: the URL goes out in an ACTION_VIEW intent to whatever app
		// handles it.
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}
		});
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i(TAG, "errorCode = "+errorCode+";description = "+description+";failingUrl = "+failingUrl);
				// Only flags the error here; the visible switch happens when the dismiss message
				// runs after progress reaches 100.
				error_status = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start, reloads and followed links included, puts the overlay back over
				// the WebView.
				showLoading(true);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true keeps the WebView from loading the URL; false lets it navigate there
				// itself.
				return NetworkUtils.openIfNotAppPage(getActivity(), url);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress>=100){
					// Repeated 100 reports collapse into one dismissal, scheduled 100 ms after the
					// last one.
					handler.removeMessages(DISMISS_LOADING_EVENT);					
					handler.sendEmptyMessageDelayed(DISMISS_LOADING_EVENT,100);					
				}
			}
		});
	    
	    if(handler!=null){
	    	handler.removeMessages(LOAD_START_EVENT);					
	    	// The delay means loadUrl runs only once onCreateView has returned.
	    	handler.sendEmptyMessageDelayed(LOAD_START_EVENT, 500);
		}
	    
		return rl;
	}
	
	private void initLoadingLayout(View view) {
		loadingll = (LinearLayout) view.findViewById(R.id.loadingll);
	    iv_route = (ImageView) view.findViewById(R.id.iv_route);
	    tv = (TextView) view.findViewById(R.id.tv);
	    tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the failure text triggers a retry; a tap while "loading" is shown is
				// ignored.
				if (tv != null && tv.getText().toString().equals(getActivity().getString(R.string.load_fail))) {
					if (webView != null) {
						// Reset before reload so a clean reload ends with the page visible.
						error_status = false;
						webView.reload();
					}
				}
			}
		});
	    tv_point = (TextView) view.findViewById(R.id.tv_point);
	    initAnim();
	    // Sets the animation style on the host activity's window as a whole.
	    getActivity().getWindow().setWindowAnimations(R.anim.alpha_in);
	}
	
	// Changes the spinner and dots only, leaving the overlay and WebView as they are.
	public void hideProgressBar(boolean hide) {
		Log.i(TAG, "---hideProgressBar---"+hide);
		if (hide) {
			tv_point.setVisibility(View.GONE);
			iv_route.setVisibility(View.GONE);
		}else{
			iv_route.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.VISIBLE);
		}
	}
	
	// Uses the looper of the thread that creates the fragment, so the load and every overlay
	// change run there.
	private Handler handler = new Handler(){
		private int num = 0;
		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_TITLE_WHAT) {
				StringBuilder builder = new StringBuilder();
				// Example trace: num goes 0→1 ".", 1→2 "..", 2→3 "...", then 3 resets to 0 and
				// becomes 1 ".", one step per 300 ms.
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				num+=1;
				for (int i = 0; i < num; i++) {
					builder.append(SUFFIX);
				}
				tv_point.setText(builder.toString());
				
				// Keeps ticking while the overlay is visible; when it is gone, the loop ends and
				// num goes back to 0 for the next load.
				if (loadingll.getVisibility() == View.VISIBLE) {
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT,CHANGE_TITLE_DELAYMILLIS);					
				}else{
					num = 0;
				}
			}else if(msg.what == DISMISS_LOADING_EVENT){
				showLoading(false);
			}else if(msg.what == LOAD_START_EVENT){
				if (webView == null) {
					return;
				}
				webView.loadUrl(mRootUrl);
			}
		};
	};

	private void initAnim() {
		if (mAnim != null) {
			mAnim.cancel();
		}
		// A full turn from 360 to 0 degrees around the icon's centre every 2 s, repeated
		// indefinitely.
		mAnim = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnim.setDuration(2000);
		mAnim.setRepeatCount(RotateAnimation.INFINITE);
		// RESTART意思是从start开始重新一次次重复，REVERSE是来回切换重复
		mAnim.setRepeatMode(RotateAnimation.RESTART);
		// 为了防止设置 repeatCount 之后 动画第一次不是从指定的fromDegrees开始运行，
		// 将动画starttime设置为-1
		mAnim.setStartTime(RotateAnimation.START_ON_FIRST_FRAME);

	}

	// With show true, hides the page under the overlay and starts the spinner and dots; with
	// false, stops them and reveals the page, or the error message when error_status is set.
	public void showLoading(final boolean show) {
		if (!show) {
			tv_point.setVisibility(View.GONE);
			iv_route.setVisibility(View.GONE);
			if (mAnim != null) {
				mAnim.cancel();
			}
			if (error_status) {
				showLoadErrorPage();
				if (webView != null) {
					webView.setVisibility(View.GONE);
				}
				if (loadingll != null) {
					loadingll.setVisibility(View.VISIBLE);
				}
			} else {
				// Emptying the text keeps a stray tap from looking like a retry request.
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
			if(tv!=null&&isAdded()){
				tv.setText(getString(R.string.loading));
			}
			iv_route.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.VISIBLE);
			iv_route.startAnimation(mAnim);
			// One immediate tick starts the dot loop, which then reposts itself.
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
		}
	}

	// Keeps the overlay visible with the failure text, which is what enables the retry tap on tv.
	private void showLoadErrorPage() {
		error_status = true;
		tv_point.setVisibility(View.GONE);
		iv_route.setVisibility(View.GONE);
		// getString needs an attached activity, hence the isAdded check.
		if (tv != null&&isAdded()) {
			tv.setText(getString(R.string.load_fail));
			
		}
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "---onDestroy---");
		// Passing null clears all pending messages, so nothing touches the views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if (webView != null) {		
			webView.destroy();
			
		}
	}
}
