package cn.welverex.hainanyiyou.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		for (int i = 0; i < tabs.length; i++) {
			big.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Fragment shown = big.getSupportFragmentManager().getFragments().get(i);
			assertEquals(false, shown.isHidden());
			ShadowWebView web = shadowOf((WebView) shown.getView().findViewById(R.id.view_product_show));
			assertEquals(urls[i], web.getLastLoadedUrl());
			assertNotNull(web.getJavascriptInterface("mzt"));
		}
		assertEquals("文昌管理", ((TextView) big.findViewById(R.id.top_title)).getText().toString());
	}
}
