package cn.welverex.hainanyiyou.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import cn.welverex.hainanyiyou.android.callback.ScaleAnimEffectListener;

/**
 * 菜单点击缩放动画: the view shrinks a little about its centre and comes back, then the
 * listener is told.
 */
public class ScaleAnimEffect {

	private static final float SCALE_TO = 0.9f;
	private static final long DURATION = 100;	//ms, each way

	private static ScaleAnimEffect sInstance;

	private ScaleAnimEffect() {
	}

	public static synchronized ScaleAnimEffect getInstance() {
		if (sInstance == null) {
			sInstance = new ScaleAnimEffect();
		}
		return sInstance;
	}

	public Animation createAnimation() {
		ScaleAnimation anim = new ScaleAnimation(1.0f, SCALE_TO, 1.0f, SCALE_TO,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(DURATION);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		return anim;
	}

	/**
	 * Plays the animation on the view; the listener's onAnimationEnd comes once it has ended.
	 */
	public void startAnimation(Animation anim, View view, final ScaleAnimEffectListener listener) {
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}
		});
		view.startAnimation(anim);
	}

}
