/*
 * Reads this app's versionName from the PackageManager, giving "" when the lookup fails or the
 * name is null, so callers never get null.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class ZndlSystemUtils {

	/**
	 * 当前应用的versionName, "" if unknown.
	 */
	public static String getVerName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

}
