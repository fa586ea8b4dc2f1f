/*
 * Shows booking pages in a WebView, with a radio-button menu that switches between the flight,
 * hotel and restaurant URLs held in string resources. onCreate attaches the WebView clients first.
 * It then loads the flight page if a network is available, and otherwise shows a toast asking
 * whether the network was turned on. Each menu change repeats the same check, load and show-dialog
 * sequence. The shared mProgressDialog field is reassigned on every load, and the chrome client's
 * progress callback updates and dismisses whichever dialog the field holds when progress reaches
 * 100.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;

public class BookActivity extends Activity {
	/**
	 * Replaced by a newly shown dialog on each page load; the progress callback always reads the
	 * field, so it acts on the latest one.
	 */
	ProgressDialog mProgressDialog;

	RadioGroup rbMenu;
	RadioButton rb1;
	WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_content);
		mWebView = (WebView) findViewById(R.id.wv_content);
		rbMenu = (RadioGroup)findViewById(R.id.rg_menu);
		// Must run before the first loadUrl so the chrome client that drives the loading dialog is
		// already attached when the page starts.
		initWebClient();
		mProgressDialog = new ProgressDialog(BookActivity.this);
		mProgressDialog.setCancelable(true);
		// Without an active network nothing loads and no dialog is shown, only the toast.
		if (checkNetworkState()){
			loadUrl(getResources().getString(R.string.url_daogou_flight));
			mProgressDialog = ProgressDialog.show(BookActivity.this, "", "加载中...");
		} else {
			Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！", Toast.LENGTH_SHORT).show();
		}

		rbMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// rb_2 loads the same flight URL as the initial page, so re-selecting it refetches
				// that page.
				case R.id.rb_2:
					if (checkNetworkState()) {
						loadUrl(getResources().getString(R.string.url_daogou_flight));
						mProgressDialog = ProgressDialog.show(BookActivity.this, "", "加载中...");
					} else {
						Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.rb_1:

					if (checkNetworkState()){
						loadUrl(getResources().getString(R.string.url_daogou_hotel));
						mProgressDialog = ProgressDialog.show(BookActivity.this, "", "加载中...");
						} else {
							Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！", Toast.LENGTH_SHORT).show();
						}
						break;
						case R.id.rb_3:
							if (checkNetworkState()){
								loadUrl(getResources().getString(R.string.url_daogou_restaurant));
								mProgressDialog = ProgressDialog.show(BookActivity.this, "", "加载中...");
						} else {
							Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！", Toast.LENGTH_SHORT).show();
						}
						break;
						default:
							break;
				}

			}
		});
	}

	/**
	 * Clears the cache, including disk files, before each load, so switching tabs always refetches
	 * the page.
	 */
	private void loadUrl(String url) {
		mWebView.clearCache(true);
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

	/**
	 * 检测网络连接状况
	 */
	private boolean checkNetworkState() {
		// Stays false when getActiveNetworkInfo returns null, meaning there is no active network;
		// otherwise the network's availability decides.
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}


}
