/*
 * Shows a web page named by the "url" extra inside a WebView, keeping the view hidden behind a
 * progress dialog until loading reaches 100. Links the page tries to open go through
 * NetworkUtils.openIfNotAppPage. Pages for which NetworkUtils.isAppPage holds get a script bridge
 * named "smartxjy" that can dial a number, close this screen or open the map screen at a point.
 * Unless "islocation" is false, onCreate starts and binds a service addressed by action inside
 * this package, and onDestroy undoes both, guarded by the bound flag. The "showTitle" extra,
 * default true, toggles the title bar, whose text comes from "title".
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.util.NetworkUtils;

/**
 * 活动界面
 * 
 */
public class WebActivity extends Activity{
	private WebView webView;
	private ProgressDialog mProgressDialog;
	private String mRootUrl;
	
	private String mCurrentUrl;
	private ServiceConnection mSmartSvrConn=null;
	private boolean bound=false;

    @SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZndlApplication.getInstance().addActivity(this);
		mProgressDialog = new ProgressDialog(this);
		setContentView(R.layout.activity_web_show);
		webView = (WebView) findViewById(R.id.view_product_show);
		RelativeLayout titleRelativeLayout = (RelativeLayout) findViewById(R.id.sendTitle);
		
		// Hidden until onProgressChanged sees 100; with no network nothing is loaded, so it stays
		// hidden.
		webView.setVisibility(WebView.GONE);
		// 使用WebChromClient实现一个进度条
		 WebChromeClient webChromClient = new WebChromeClient() {
			// 当前加载页面的进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressDialog.setProgress(newProgress);
				// Only 100 counts as finished, so the page appears and the dialog closes once per
				// completed load.
				if (newProgress == 100) {
					// 表示页面加载完成，让ProgressDialog消失
					webView.setVisibility(WebView.VISIBLE);
					mProgressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(webChromClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		
		// Reads the same "url" extra that is stored into mRootUrl just below, so the bridge is
		// added before any page loads.
		if (NetworkUtils.isAppPage(getIntent().getStringExtra("url"))) {
			webView.addJavascriptInterface(new JsInterface(), "smartxjy");
		}
		Intent intent = getIntent();
		mRootUrl = intent.getStringExtra("url");
		System.out.println("test url::: " + mRootUrl);
		if (checkNetworkState()) {
			String loginProgress = getString(R.string.login_progress);
			// Replaces the dialog built at the top of onCreate; the progress callback dismisses
			// whichever dialog the field holds when loading ends.
			mProgressDialog = ProgressDialog.show(this, "", loginProgress);
			
			webView.loadUrl(mRootUrl);
			
			// Lets the back key close the dialog while the page is still loading.
			mProgressDialog
					.setCancelable(true);
		} else {
			Toast.makeText(getApplicationContext(), R.string.no_network_error,
					Toast.LENGTH_SHORT).show();
		}
		
		if(intent.getBooleanExtra("islocation", true)){
			
			if(mSmartSvrConn == null){
				// The callbacks are empty: the binding only ties the service to this screen, it
				// never talks to it.
				mSmartSvrConn=new ServiceConnection(){
		            public void onServiceConnected(ComponentName className, IBinder service) {
		            }
		            public void onServiceDisconnected(ComponentName className){
		            }
				};
			}
		
			if(!bound){
				Intent intent_service = new Intent("com.smart.xjy.command.UPDATE_SERVICE");
				// Limits the action-based intent to this app's package; Android refuses implicit
				// intents for services on newer releases.
				intent_service.setPackage(this.getPackageName());
				startService(intent_service);
				// The service is both started and bound, so onDestroy must both unbind and stop it
				// to end it.
				bindService(intent_service, mSmartSvrConn, Context.BIND_AUTO_CREATE);
			    bound=true;
			}
		}
		
		boolean isShowTitle = intent.getBooleanExtra("showTitle", true);
		
		if(isShowTitle){
			titleRelativeLayout.setVisibility(View.VISIBLE);
			
			TextView textTitle = (TextView)titleRelativeLayout.findViewById(R.id.textTitleSettings);
			String textTitleCont = intent.getStringExtra("title");
			// With a missing or empty "title", the layout's own title text stays.
			if(textTitleCont != null && !TextUtils.isEmpty(textTitleCont)){
				textTitle.setText(textTitleCont);
			}
		}else{
			titleRelativeLayout.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Has the View-parameter signature a layout onClick attribute needs; it closes the screen.
	 */
	public void sendOnClick(View v) {
		finish();
	}
	
	@Override
	protected void onPause() {
		// Each pause reloads the current page, so returning to the screen shows a fresh load.
		webView.reload();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the cache including disk files before destroy, since the WebView cannot be used
		// after destroy.
		webView.clearCache(true);
		webView.destroy();
		// Unbinding a connection that was never bound throws IllegalArgumentException, so the flag
		// guards it and is reset afterwards.
		if(bound){
		   unbindService(mSmartSvrConn);
		   System.out.println("unbind  service");
		   mSmartSvrConn=null;
		   bound=false;
		   Intent intent_service = new Intent("com.smart.xjy.command.UPDATE_SERVICE");
		   intent_service.setPackage(this.getPackageName());
		   stopService(intent_service);
		}
		super.onDestroy();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history first; only with no history left does the default
		// handling close the screen.
		if ((webView != null) && webView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The WebView loads the link itself only when this returns false; true means the
			// helper took the link.
			return NetworkUtils.openIfNotAppPage(WebActivity.this, url);
		}
	}
	
	/**
	 * True only when an active network exists and reports itself available; no active network, as
	 * in airplane mode, gives false.
	 */
	private boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null) {
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
	
	public class JsInterface {  
		
        @JavascriptInterface
        public void call(String mobile){ 
        	// 打开拨号界面
        	System.out.println("call num:" + mobile);
			// ACTION_DIAL opens the dialer with the number filled in, e.g. "12345" becomes
			// "tel:12345", without placing the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)); 
			startActivity(intent);
        }
        @JavascriptInterface
        public void showSchedule(String id){ 
        }
        
        @JavascriptInterface
        public void isBack(){
        	 finish();
         }
        
        @JavascriptInterface
        public void backToMap(String lat, String lon, String name){
        	System.out.println("lat:::" + lat + " lon::" + lon);
        	// Coordinates are passed on as the strings the page supplied, with status 3 for the
        	// map screen.
        	Intent mapIntent = new Intent(WebActivity.this, ZndlMainActivity.class); 
        	mapIntent.putExtra("status", 3);
        	mapIntent.putExtra("lat", lat);
        	mapIntent.putExtra("lon", lon);
        	mapIntent.putExtra("spotName", name);
        	startActivity(mapIntent);
        }
        
     } 
}
