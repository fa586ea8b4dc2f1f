/* Stand-in for the Baidu map SDK's OpenClientUtil: asks the system to show the Baidu Map app's
 * store page (an ACTION_VIEW market: intent); nothing happens when no store app is there. */
package com.baidu.mapapi.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class OpenClientUtil {

	private OpenClientUtil() {
	}

	public static void getLatestBaiduMapApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.baidu.BaiduMap"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("OpenClientUtil", "no app store to open: " + e);
		}
	}
}
