package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 安装包版本
 */
public class PackageUtils {

	/**
	 * versionCode of the APK file at apkPath, 0 when it is missing or can not be read.
	 */
	@SuppressWarnings("deprecation")
	public static int getApkVersionCode(Context context, String apkPath) {
		try {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
			return info == null ? 0 : info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * versionCode of the installed app, 0 if unknown.
	 */
	@SuppressWarnings("deprecation")
	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

}
