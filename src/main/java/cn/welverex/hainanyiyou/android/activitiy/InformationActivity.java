/*
 * Shows web pages in a WebView, starting with the promotion page and switching between two pages
 * through a radio group. Each load opens a modal progress dialog. The chrome client dismisses
 * whichever dialog is currently stored in mProgressDialog once progress reaches 100.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import cn.welverex.hainanyiyou.android.R;

public class InformationActivity extends Activity {
	WebView mWebView;
	ProgressDialog     mProgressDialog;
	RadioGroup pdMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hainan_phone_info);
		
		this.mWebView=(WebView) this.findViewById(R.id.phone_wv);
		pdMenu=(RadioGroup)this.findViewById(R.id.pd_menu);
		initWebClient();
		mProgressDialog = new ProgressDialog(this);
		//默认加载第一个页面
		this.loadUrl(this.getResources().getString(R.string.url_products_promotion));
		// loadUrl returns before the page loads, so the dialog shown here is already in place when
		// the progress callbacks arrive.
		mProgressDialog = ProgressDialog.show(InformationActivity.this, "","加载中...");
		
		
		//给RadioGroup添加监听
		pdMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pd_1:
					InformationActivity.this.loadUrl(getResources().getString(R.string.url_products_promotion));
					// Reassigning the field makes the chrome client update and dismiss this newest
					// dialog.
					mProgressDialog = ProgressDialog.show(InformationActivity.this, "","加载中...");
					break;
				case R.id.pd_2:
					InformationActivity.this.loadUrl(getResources().getString(R.string.url_products_special_list));
					mProgressDialog = ProgressDialog.show(InformationActivity.this, "","加载中...");
					break;
					
				default:
					break;
				}
			}
		});
	}
	private void loadUrl(String url){
		mWebView.loadUrl(url);
	}
	
	private void initWebClient(){
		mWebView = (WebView) this.findViewById(R.id.phone_wv);   
        WebChromeClient webChromClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                /**
                 * 网页加载进度条
                 */
                mProgressDialog.setProgress(newProgress);
                if (newProgress == 100) {
                	mProgressDialog.dismiss();
                }
                super.onProgressChanged(view, newProgress);
                
            }
        };
        
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(webChromClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
	}
	

	 class MyWebViewClient extends WebViewClient{
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               
                    // Returning false lets the WebView load every clicked link itself instead of
                    // passing it to another app.
                    return false;
                
            }
     }
}
