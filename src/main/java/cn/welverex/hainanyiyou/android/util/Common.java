/*
 * Provides small static helpers: one hides the soft keyboard for a view's window, and one builds
 * hex MD5 digests that are used to name cache files.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具
 */
public class Common {

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Context context, View view) {
		// A null context or view does nothing.
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits (cache file names).
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Because of String.valueOf, a null input is hashed as the text "null" instead of
			// throwing.
			byte[] bytes = digest.digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The mask turns the signed byte into 0..255, so %02x always gives two digits; for
				// example, -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 must be present on every Java platform, so these checked exceptions
			// are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
