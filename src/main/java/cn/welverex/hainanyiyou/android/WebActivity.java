/*
 * Shows, in a WebView, the page whose address comes from the "url" intent extra, and keeps the
 * view hidden behind a progress dialog until loading reaches 100. Link taps are routed through
 * NetworkUtils.openIfNotAppPage. Pages that NetworkUtils.isAppPage accepts get a JavaScript bridge
 * named "smartxjy" that can dial a number, close the screen or open the map screen at a point.
 * When the "islocation" extra is true or absent, onCreate starts and binds the update service, and
 * onDestroy unbinds and stops it; the bound flag ties the two steps together.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.activitiy.ZndlMainActivity;
import cn.welverex.hainanyiyou.android.util.NetworkUtils;

public class WebActivity extends Activity {
	/**
	 * Both callbacks are empty; the object exists only so that bindService and unbindService share
	 * one connection.
	 */
	private ServiceConnection mSmartSvrConn = null;
	/**
	 * Set after binding in onCreate; onDestroy unbinds and stops the service only while this is
	 * true.
	 */
	private boolean bound = false;
	private WebView webView;
	private String mRootUrl;
	/**
	 * Assigned only when the first load starts, so it stays null when the screen opened without a
	 * network.
	 */
	private String mCurrentUrl;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced by the shown dialog when the network is up; the chrome client reads this field
		// on every progress call, so it always drives whichever dialog is current.
		mProgressDialog = new ProgressDialog(this);
		setContentView(R.layout.activity_web_show);
		webView = (WebView) findViewById(R.id.view_product_show);
		RelativeLayout titleRelativeLayout = (RelativeLayout)findViewById(R.id.sendTitle);
		// Stays hidden until progress reaches 100, which also dismisses the dialog.
		webView.setVisibility(View.GONE);
		WebChromeClient webChromClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressDialog.setProgress(newProgress);
				if (newProgress == 100) {
					webView.setVisibility(View.VISIBLE);
					mProgressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(webChromClient);
		webView.getSettings().setJavaScriptEnabled(true); // 支持js
		// 开启插件支持
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 开启 DOM storage API 功能
		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		// The bridge is added before any page loads, and only for app pages, so other sites never
		// see "smartxjy".
		if (NetworkUtils.isAppPage(getIntent().getStringExtra("url"))) {
			webView.addJavascriptInterface(new JsInterface(), "smartxjy");
		}
		mRootUrl = getIntent().getStringExtra("url");
		System.out.println("test url::: "+mRootUrl);
		// With no network nothing loads and the WebView stays hidden.
		if (checkNetworkState()) {
			mProgressDialog = ProgressDialog.show(this, "", "加载中...");
			webView.loadUrl(mRootUrl);
			mCurrentUrl = mRootUrl;
			mProgressDialog.setCancelable(true);
		} else {
			Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！", Toast.LENGTH_SHORT).show();
		}
		//bindService
		if(getIntent().getBooleanExtra("islocation", true)){
			if (mSmartSvrConn == null) {
				mSmartSvrConn = new ServiceConnection() {

					public void onServiceConnected(ComponentName name,
							IBinder service) {
					}

					public void onServiceDisconnected(ComponentName name) {

					}
				};
			}
			if (!bound) {
				Intent intent = new Intent("com.smart.xjy.command.UPDATE_SERVICE");
				intent.setPackage(getPackageName());
				startService(intent);
				bindService(intent, mSmartSvrConn, Context.BIND_AUTO_CREATE);
				bound = true;
			}
		}
		//是否显示标题，默认显示    
		if(getIntent().getBooleanExtra("showTitle", true)){
			titleRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	public void sendOnClick(View v){
    	this.finish();
    }
	
    // Web视图
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; false lets it load in
            // place, as decided by NetworkUtils.
            return NetworkUtils.openIfNotAppPage(WebActivity.this, url);
        }
    }
    
    @Override
    protected void onPause() {
    	// The page is reloaded on every pause.
    	webView.reload();
    	super.onPause();
    }
    @Override
    protected void onDestroy() {
    	// The view is torn down before the service is unbound and stopped.
    	webView.clearCache(true);
    	webView.destroy();
         // 将Service unbind
         if (bound) {
             unbindService(mSmartSvrConn);
             System.out.println("unbind  service");
             mSmartSvrConn = null;
             bound = false;
             Intent intent = new Intent("com.smart.xjy.command.UPDATE_SERVICE");
             intent.setPackage(getPackageName());
             stopService(intent);
         }
    	super.onDestroy();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back press with history is handled here; every other key, or a back press with no
		// history, goes to the default handling.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			if (mRootUrl != null) {
				// Example: a launch with a network sets both URLs equal, so back steps through
				// history; a launch without one leaves mCurrentUrl null, so back reloads the root.
				if (!mRootUrl.equals(mCurrentUrl)) {
					webView.loadUrl(mRootUrl);
				} else {
					webView.goBack(); // 返回前一个页面
				}
			}
			// The key is consumed even when mRootUrl is null and nothing happens.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class JsInterface {
		@JavascriptInterface
		public void call(String num) {
			System.out.println("call num:"+num);
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + num));
			startActivity(intent);
		}
		@JavascriptInterface
		public void showSchedule(String idString) {

		}

		@JavascriptInterface
		public void isBack() {
			WebActivity.this.finish();
		}
		@JavascriptInterface
		public void backToMap(String lat,String lon,String name){
			System.out.println("lat:::"+lat+" lon::"+lon);
			Intent mapIntent = new Intent(WebActivity.this, ZndlMainActivity.class);
        	mapIntent.putExtra("status", 3);
        	mapIntent.putExtra("lat", lat);
        	mapIntent.putExtra("lon", lon);
        	mapIntent.putExtra("spotName", name);
        	WebActivity.this.startActivity(mapIntent);
		}
	}
	/**
	 * Returns true only when an active network exists and reports itself available; no active
	 * network gives false.
	 */
	private boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
}
