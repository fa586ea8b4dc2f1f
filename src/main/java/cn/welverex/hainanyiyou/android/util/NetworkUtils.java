package cn.welverex.hainanyiyou.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 网络工具
 */
public class NetworkUtils {

	/**
	 * Whether an active network is there and available (the same check as the screens' own
	 * checkNetworkState).
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** Hosts of the app's own web pages: only these get the app's JS bridge in a WebView. */
	private static final String[] APP_PAGE_HOSTS = { "203.0.113.10", "travel-list.example",
			"www.travel-portal.example", "data.travel-portal.example", "www.culture-portal.example",
			"www.scenic-guide.example", "www.portal.example", "village-data.example" };

	/** Whether url is an http(s) page on one of the app's own hosts. */
	public static boolean isAppPage(String url) {
		Uri uri = url == null ? null : Uri.parse(url);
		String scheme = uri == null ? null : uri.getScheme();
		if (uri == null || uri.getHost() == null
				|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		for (String host : APP_PAGE_HOSTS) {
			if (host.equalsIgnoreCase(uri.getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a WebViewClient's shouldOverrideUrlLoading: a link that is not one of the app's pages is
	 * opened outside the app (the browser) and true is returned; the app's pages stay (false).
	 */
	public static boolean openIfNotAppPage(Context context, String url) {
		if (isAppPage(url)) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

}
