/*
 * Tests BigDataActivity, the screen opened from the home screen's fourth menu item. It holds two
 * tabs, and each tab hosts a web page fragment. The tests cover switching between tabs, the links
 * each page keeps in its own view, and what is left once the screen is recreated or destroyed
 * before its pages load.
 */
package cn.welverex.hainanyiyou.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.activitiy.FreeWalkerActivityTest;
import cn.welverex.hainanyiyou.android.activitiy.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BigDataActivityTest {

	@Test
	public void homeMenu4OpensBothTabs() {
		BigDataActivity big = Robolectric.buildActivity(BigDataActivity.class,
				FreeWalkerActivityTest.click(MainActivity.class, R.id.menu_04)).setup().get();
		String[] urls = {"http://data.travel-portal.example/data/", "http://data.travel-portal.example/t/"};
		int[] tabs = {R.id.rl_1, R.id.rl_2};
		// For each tab, clicking it shows its fragment at index i, in the order the tabs were
		// first shown. That fragment loads its own URL and carries the "mzt" bridge.
		for (int i = 0; i < tabs.length; i++) {
			big.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Fragment shown = big.getSupportFragmentManager().getFragments().get(i);
			assertEquals(false, shown.isHidden());
			WebView view = (WebView) shown.getView().findViewById(R.id.view_product_show);
			ShadowWebView web = shadowOf(view);
			assertEquals(urls[i], web.getLastLoadedUrl());
			assertNotNull(web.getJavascriptInterface("mzt"));
			// false means the WebView loads links under the tab's own URL itself, while the other
			// address returns true and is handed off.
			assertEquals(false, web.getWebViewClient().shouldOverrideUrlLoading(view, urls[i] + "?id=1"));
			assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/"));
		}
		assertEquals("文昌管理", ((TextView) big.findViewById(R.id.top_title)).getText().toString());
	}

	/** Opens both tabs without letting the clock run. */
	private static ActivityController<BigDataActivity> bothTabs() {
		ActivityController<BigDataActivity> c = Robolectric.buildActivity(BigDataActivity.class).setup();
		c.get().findViewById(R.id.rl_2).performClick();
		// idle() runs the posted work without advancing the clock, so the pages' delayed loads
		// have not fired yet.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void recreatedScreenHoldsOnlyItsFreshTab() {
		ActivityController<BigDataActivity> c = bothTabs().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// One child in the content area shows that the restored tabs are not added beside the new
		// one.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void tabsClosedBeforeTheirPageStartsLoadNothing() {
		ActivityController<BigDataActivity> c = bothTabs();
		WebView[] views = new WebView[2];
		for (int i = 0; i < 2; i++) {
			views[i] = c.get().getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.view_product_show);
		}
		// The screen is destroyed before the delayed loads fire. After one more second, neither
		// view may have loaded a URL.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (WebView view : views) {
			assertNull(shadowOf(view).getLastLoadedUrl());
		}
	}
}
