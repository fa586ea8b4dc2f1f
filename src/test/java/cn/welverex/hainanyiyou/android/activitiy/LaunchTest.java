/*
 * Tests the launch sequence. The splash screen finishes after a delay and starts either the guide
 * or the home screen. On a first launch, the guide's enter button shows only on its last page.
 * Pressing it opens home and sets the "first" flag, so the next splash goes straight home.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.welverex.hainanyiyou.android.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static Intent splashThenNext() {
		Activity splash = Robolectric.buildActivity(ZndlLaunchingActivity.class).setup().get();
		// Advances the clock two seconds so that the splash screen's delayed step runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideThenHomeAndNextLaunchGoesHome() {
		Intent guide = splashThenNext();
		assertEquals(FirstLaunchAcitivity.class.getName(), guide.getComponent().getClassName());

		FirstLaunchAcitivity activity = Robolectric.buildActivity(FirstLaunchAcitivity.class, guide).setup().get();
		ViewPager pager = activity.findViewById(R.id.whatsnew_viewpager);
		View enter = activity.findViewById(R.id.guide_enter_btn);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Page 1 of 3 is not the last, so the enter button stays hidden.
		assertEquals(View.GONE, enter.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The flag that makes the next launch skip the guide.
		assertTrue(activity.getSharedPreferences("first", Context.MODE_PRIVATE).getBoolean("test", false));

		// A second splash in the same test now skips the guide.
		assertEquals(MainActivity.class.getName(), splashThenNext().getComponent().getClassName());
	}
}
