/*
 * Shows web pages in a WebView and switches between two configured URLs when the radio group
 * selection changes. Each load shows a fresh progress dialog, which the WebChromeClient updates
 * with page progress and dismisses once progress reaches 100. initWebClient runs before the first
 * loadUrl so that both clients are attached for it.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

public class InformationActivity extends Activity {

    WebView mWebView;
    ProgressDialog mProgressDialog;
    RadioGroup pdMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hainan_phone_info);

        mWebView = (WebView) findViewById(R.id.phone_wv);
        pdMenu = (RadioGroup) findViewById(R.id.pd_menu);

        initWebClient();
        mProgressDialog = new ProgressDialog(this);
        //加载第一个URL
        loadUrl(getResources().getString(R.string.url_products_promotion));

        // Replaces the dialog created above. The WebChromeClient reads the field at each callback,
        // so progress goes to whichever dialog was shown last.
        mProgressDialog = ProgressDialog.show(this, "", "加载中...");
        pdMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            //过程中更换URL时进行处理
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.pd_1:
                    loadUrl(getResources().getString(R.string.url_products_promotion));
                    mProgressDialog = ProgressDialog.show(InformationActivity.this, "", "加载中...");
                    break;
                case R.id.pd_2:
                    loadUrl(getResources().getString(R.string.url_products_special_list));
                    mProgressDialog = ProgressDialog.show(InformationActivity.this, "", "加载中...");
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
        
        mWebView = (WebView) findViewById(R.id.phone_wv);
        //WebChromClient
        WebChromeClient webChromClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressDialog.setProgress(newProgress);
                // Only 100 dismisses the dialog; a page that never reaches it leaves the dialog
                // up.
                if (newProgress == 100) {
                    mProgressDialog.dismiss();
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        //WebViewClient
        WebViewClient wvClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load followed links itself rather than handing
                // them to another app.
                return false;
            }
        };

        //绑定监听器
        mWebView.setWebViewClient(wvClient);
        mWebView.setWebChromeClient(webChromClient);
        //使能JS
        mWebView.getSettings().setJavaScriptEnabled(true);
        //使能插件
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
}
