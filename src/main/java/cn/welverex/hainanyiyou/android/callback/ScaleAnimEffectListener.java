/*
 * Single no-argument callback, signalling that a scale animation has ended.
 */
package cn.welverex.hainanyiyou.android.callback;

/**
 * 缩放动画接口
 */
public interface ScaleAnimEffectListener {
	public void onAnimationEnd();
}
