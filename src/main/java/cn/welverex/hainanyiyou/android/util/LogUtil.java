/*
 * Thin wrappers over android.util.Log that write nothing unless Configure.DEBUG is true;
 * String.valueOf turns a null message into the text "null" instead of handing null to Log.
 */
package cn.welverex.hainanyiyou.android.util;

import android.util.Log;

/**
 * 日志工具: android.util.Log, written only when Configure.DEBUG is on.
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		if (Configure.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (Configure.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (Configure.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Configure.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

}
