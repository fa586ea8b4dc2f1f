/* Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the trip to the system as an
 * ACTION_VIEW intent, started with FLAG_ACTIVITY_NEW_TASK on the given context. Its data is a geo:
 * URI of the end point, "geo:<lat>,<lng>?q=<lat>,<lng>(<end name>)"; the start goes in the
 * extras "saddr" ("<lat>,<lng>") and "start_name", the end also in "daddr" and "end_name".
 * Throws BaiduMapAppNotSupportNaviException when no app takes the intent. */
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
	private static boolean sSupportWebNavi;

	private BaiduMapNavigation() {
	}

	/** Kept only: this stand-in has no web navigation to fall back to. */
	public static void setSupportWebNavi(boolean support) {
		sSupportWebNavi = support;
	}

	public static void openBaiduMapNavi(NaviParaOption para, Context context)
			throws BaiduMapAppNotSupportNaviException {
		if (para == null || para.mEndPoint == null || context == null) {
			throw new IllegalArgumentException("navigation needs an end point and a context");
		}
		String end = para.mEndPoint.latitude + "," + para.mEndPoint.longitude;
		String label = para.mEndName == null ? "" : "(" + para.mEndName + ")";
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + end + "?q=" + Uri.encode(end + label)));
		if (para.mStartPoint != null) {
			intent.putExtra("saddr", para.mStartPoint.latitude + "," + para.mStartPoint.longitude);
		}
		intent.putExtra("start_name", para.mStartName);
		intent.putExtra("daddr", end);
		intent.putExtra("end_name", para.mEndName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException("no app takes the navigation intent");
		}
	}
}
