/*
 * Shows product promotions in an embedded WebView and switches between two configured pages with a
 * radio group. Each load is made only when a network is active, and it opens a progress dialog
 * that the WebChromeClient advances and closes at 100 percent. Links to other hosts leave the
 * WebView for an external app. Page scripts can open the phone dialer through a script interface.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.Toast;

public class ProductActivity extends Activity {

	WebView mWebView;
	ProgressDialog mProgressDialog;
	RadioGroup pdMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_product);
		mWebView = (WebView) findViewById(R.id.product_wv);
		pdMenu = (RadioGroup) findViewById(R.id.pd_menu);
		initWebClient();
		// Created before any load so onProgressChanged always has a dialog to update. A successful
		// network check then replaces it with a shown one.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		if (checkNetworkState()) {

			loadUrl(getResources().getString(R.string.url_products_promotion));
			mProgressDialog = ProgressDialog.show(this, "", "加载中...");
		} else {
			Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！",
					Toast.LENGTH_SHORT).show();
		}

		pdMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// pd_1 reloads the promotion page and pd_2 reloads the special list, and each
				// shows a fresh progress dialog.
				switch (checkedId) {
				case R.id.pd_1:
					if (checkNetworkState()) {
						loadUrl(getResources().getString(
								R.string.url_products_promotion));
						mProgressDialog = ProgressDialog.show(
								ProductActivity.this, "", "加载中...");
					} else {
						Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！",
								Toast.LENGTH_SHORT).show();
					}

					break;
				case R.id.pd_2:
					if (checkNetworkState()) {
						loadUrl(getResources().getString(
								R.string.url_products_special_list));
						mProgressDialog = ProgressDialog.show(
								ProductActivity.this, "", "加载中...");
					} else {
						Toast.makeText(getApplicationContext(), "亲，是不是忘记打开网络啦！",
								Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;
				}

			}
		});

	}

	private void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	private void initWebClient() {
		mWebView = (WebView) findViewById(R.id.product_wv);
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
				if (isProductPage(url)) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(webChromClient);
		WebSettings settings = mWebView.getSettings();
		// JavaScript must be on for pages to reach the script interface added below.
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		mWebView.addJavascriptInterface(new JsInterface(), "smartxjy");
	}

	/**
	 * Compares the URL's host, ignoring case, with the hosts of the two product URLs. A null URL,
	 * or one without a host such as a tel: link, yields false.
	 */
	private boolean isProductPage(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		String promotionHost = Uri.parse(getResources().getString(
				R.string.url_products_promotion)).getHost();
		String specialHost = Uri.parse(getResources().getString(
				R.string.url_products_special_list)).getHost();
		return host.equalsIgnoreCase(promotionHost)
				|| host.equalsIgnoreCase(specialHost);
	}

	/*
	 * 点击手机号码打电话
	 */
	public class JsInterface {
		@JavascriptInterface
		public void call(String number) {
			System.out.println("call num:" + number);
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + number));
			startActivity(intent);
		}
	}

	/**
	 * 检查网络是否连接
	 * 
	 * @return
	 */
	private boolean checkNetworkState() {
		// True only when an active network exists and reports itself available.
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}
}
