/*
 * Drives the web page screen in Robolectric, in both of its copies (this package's and the root
 * package's). Each test builds the screen from an intent carrying a url, or from the intent a menu
 * click produces, and then reads the WebView's shadow. The tests check the loaded url and title,
 * how the back key moves through history, what happens with no network, the calls the "smartxjy"
 * bridge makes, and which links the WebView keeps loading itself and which it hands to the
 * browser.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.welverex.hainanyiyou.android.R;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * The app's own page; links under it stay inside the WebView and get the bridge, which the
	 * later tests check against OTHER.
	 */
	private static final String TIPS = "http://203.0.113.10:8083/m/main.php";
	/**
	 * A url on a different host, used to show the opposite outcome to TIPS.
	 */
	private static final String OTHER = "http://www.example.com/";

	@Test
	public void strategyPageLoadsWithItsTitleAndGoesBackThroughHistory() {
		// The intent the strategy menu starts, so this screen gets exactly the extras the real tap
		// sends.
		Intent intent = FreeWalkerActivityTest.click(FreeWalkerActivity.class, R.id.tour_strategy_nemu);
		Activity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.view_product_show));
		assertEquals(TIPS, web.getLastLoadedUrl());
		assertEquals("海南旅游攻略", ((TextView) page.findViewById(R.id.textTitleSettings)).getText().toString());
		// Two history entries make goBack possible; with only one, the back key would finish the
		// screen instead.
		web.pushEntryToHistory(TIPS);
		web.pushEntryToHistory(TIPS + "?id=2");
		// Returning true means the key was handled: one goBack and no finish, as the next two
		// lines check.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
	}

	@Test
	public void sceneListPageHasNoTitleAndNoNetworkIsSaid() {
		Intent intent = FreeWalkerActivityTest.click(FreeWalkerActivity.class, R.id.scene_list_menu);
		Activity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.sendTitle).getVisibility());
		// Clearing the active network only affects screens built after this point, so the same
		// intent is replayed on a fresh instance below.
		ConnectivityManager cm = (ConnectivityManager) page.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// With no network nothing is loaded at all, and the toast below is the only result.
		assertNull(shadowOf((WebView) page.findViewById(R.id.view_product_show)).getLastLoadedUrl());
		assertEquals("亲，是不是忘记打开网络啦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bridgeCallsDialBackToMapAndClose() throws Exception {
		Activity page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", TIPS)).setup().get();
		WebActivity.JsInterface js = (WebActivity.JsInterface) shadowOf(
				(WebView) page.findViewById(R.id.view_product_show)).getJavascriptInterface("smartxjy");
		// Every declared bridge method in both copies must carry @JavascriptInterface, because the
		// WebView exposes only annotated methods to page script.
		for (Class<?> c : new Class<?>[] { WebActivity.JsInterface.class,
				cn.welverex.hainanyiyou.android.WebActivity.JsInterface.class }) {
			for (Method m : c.getDeclaredMethods()) {
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
			}
		}
		// call turns the number into a tel: uri on the next started activity.
		js.call("0898-66778899");
		assertEquals("tel:0898-66778899", shadowOf(page).getNextStartedActivity().getDataString());
		// backToMap passes its three strings through as extras, unchanged, next to a status of 3.
		js.backToMap("20.02", "110.35", "假日海滩");
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(ZndlMainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(3, map.getIntExtra("status", 0));
		assertEquals("20.02", map.getStringExtra("lat"));
		assertEquals("110.35", map.getStringExtra("lon"));
		assertEquals("假日海滩", map.getStringExtra("spotName"));
		// isBack only finishes the screen.
		js.isBack();
		assertTrue(page.isFinishing());
	}

	@Test
	public void bothCopiesKeepTheBridgeForTheAppsPages() {
		// The same checks run on both copies, so the two cannot drift apart.
		for (Class<? extends Activity> c : new Class[] { WebActivity.class, cn.welverex.hainanyiyou.android.WebActivity.class }) {
			Activity page = Robolectric.buildActivity(c, new Intent().putExtra("url", TIPS)).setup().get();
			WebView view = page.findViewById(R.id.view_product_show);
			assertNotNull(shadowOf(view).getJavascriptInterface("smartxjy"));
			// False means the WebView loads a same-site link itself.
			assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, TIPS + "?id=2"));
			// another site's link opens in the browser
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, OTHER));
			// The other host's url is started as a separate activity with that url as its data.
			assertEquals(OTHER, shadowOf(page).getNextStartedActivity().getDataString());
			// A screen opened on another host gets no bridge, so foreign pages cannot call into
			// the app.
			page = Robolectric.buildActivity(c, new Intent().putExtra("url", OTHER)).setup().get();
			assertNull(shadowOf((WebView) page.findViewById(R.id.view_product_show)).getJavascriptInterface("smartxjy"));
		}
	}

	@Test
	public void rootCopyBackKeyGoesBackThroughHistory() {
		// The root copy must handle the back key the same way the first test shows for the other
		// copy.
		Activity page = Robolectric.buildActivity(cn.welverex.hainanyiyou.android.WebActivity.class,
				new Intent().putExtra("url", TIPS)).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.view_product_show));
		web.pushEntryToHistory(TIPS);
		web.pushEntryToHistory(TIPS + "?id=2");
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
	}
}
