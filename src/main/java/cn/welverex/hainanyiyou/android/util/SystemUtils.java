/*
 * Small lookups against Android system services: a process name by pid, the screen size in pixels,
 * whether a package is installed, and this app's versionCode. The three lookups that can miss give
 * a fallback (null, false or -1) instead of throwing.
 */
package cn.welverex.hainanyiyou.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 系统工具
 */
public class SystemUtils {

	/**
	 * Name of the process with this pid, or null when it is not among the running ones.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return null;
		}
		// getRunningAppProcesses can return null, hence the check; with a list, the first entry
		// whose pid matches gives the name.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * 屏幕宽高, in pixels: [0] width, [1] height.
	 */
	public static int[] getWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels of the current display metrics, so the values swap when the screen is rotated.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 是否安装了某应用
	 */
	public static boolean isAvailable(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			// The result is only used for its exception: a found package gives true,
			// NameNotFoundException gives false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 当前应用的versionCode, -1 if unknown.
	 */
	@SuppressWarnings("deprecation")
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// -1 differs from the 0 that PackageUtils.getCurrentVersionCode returns for the same
			// failure.
			return -1;
		}
	}

}
