/*
 * Opens a WebView on the restaurant URL resource with a loading dialog that the chrome client
 * updates and dismisses when progress reaches 100. Unlike the booking screen, it makes no network
 * check, attaches no menu listener, and its loadUrl does not clear the cache.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.welverex.hainanyiyou.android.R;

public class BookTicketActivity extends Activity {
	ProgressDialog mProgressDialog;
	RadioGroup rbMenu;
	RadioButton rb1;
	WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_ticket);
		mWebView = (WebView) findViewById(R.id.wv_content);
		rbMenu = (RadioGroup)findViewById(R.id.rg_menu);
		initWebClient();
		// The dialog built here is replaced by the one shown after loadUrl, so the field ends up
		// holding the visible dialog that the progress callback dismisses.
		mProgressDialog = new ProgressDialog(BookTicketActivity.this);
		loadUrl(getResources().getString(R.string.url_daogou_restaurant));
		mProgressDialog = ProgressDialog.show(BookTicketActivity.this, "", "加载中...");
	}

	private void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	private void initWebClient() {

		mWebView = (WebView)findViewById(R.id.wv_content);

		WebChromeClient webChromClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressDialog.setProgress(newProgress);
				if (newProgress == 100) {
					mProgressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		};

		class MyWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps link navigation inside this WebView.
				return false;
			}
		};

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(webChromClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		WebSettings settings = mWebView.getSettings();
		settings.setDomStorageEnabled(true);
	}
}
