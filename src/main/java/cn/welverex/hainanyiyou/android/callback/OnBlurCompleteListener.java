/*
 * Single-method callback, with no arguments, signalling that a blur has completed.
 */
package cn.welverex.hainanyiyou.android.callback;

public interface OnBlurCompleteListener {
	public void onBlurComplete();
}
