/*
 * Tests the page screen, a web view with a JavaScript bridge registered as "mzt". open builds the
 * screen and keeps it in page; web() and the dialog helpers then act on that current page. press
 * finds a dialog button by its text and returns every text in the dialog, so one assertion checks
 * a whole confirmation. The tests cover back and history, which addresses the page handles itself,
 * the call and copy confirmations, and audio and video. They also cover returning a spot or
 * navigating from the located position, child windows, other sites and the loading dots after the
 * screen closes.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.callback.MZTJsInterface;

@RunWith(RobolectricTestRunner.class)
public class MZTWebActivityTest {

	/**
	 * Set by open. A second open replaces it, and web() then reads the new screen.
	 */
	private Activity page;

	/** Opens the page screen as the program does and returns its "mzt" bridge. */
	private MZTJsInterface open(Intent intent) {
		page = Robolectric.buildActivity(MZTWebActivity.class, intent).setup().get();
		// The cast yields null when no bridge was registered, as for a page from another site.
		return (MZTJsInterface) web().getJavascriptInterface("mzt");
	}

	private ShadowWebView web() {
		return shadowOf((WebView) page.findViewById(R.id.view_product_show));
	}

	private Intent started() {
		// Read from the application shadow, so that intents started through any context are found.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Presses the button of the latest dialog that reads text; returns the dialog's texts. */
	private static String press(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder texts = new StringBuilder();
		// find returns null when no view has the text, and the click then throws.
		View button = find(dialog.getWindow().getDecorView(), text, texts);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return texts.toString();
	}

	/**
	 * Depth-first: a view's own text comes before its children's, and each text is followed by
	 * "|". For example, a call dialog gives "提示|拨打电话  0898-66778899|取消|确定|".
	 */
	private static View find(View v, String text, StringBuilder texts) {
		View found = null;
		if (v instanceof TextView) {
			texts.append(((TextView) v).getText()).append('|');
			// contentEquals compares the characters only, so styled text still matches.
			found = text.contentEquals(((TextView) v).getText()) ? v : null;
		}
		// Every child is visited even after a match, so texts collects the whole dialog.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text, texts);
			// The first match in visiting order is kept.
			found = found != null ? found : f;
		}
		return found;
	}

	@Test
	public void homeMenu3OpensTheTravelListPage() {
		Intent intent = FreeWalkerActivityTest.click(MainActivity.class, R.id.menu_03);
		assertNotNull(open(intent));
		assertEquals("http://travel-list.example/list.php", web().getLastLoadedUrl());
	}

	@Test
	public void backGoesThroughHistoryAndAquitCloses() {
		open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		// Two history entries let the web view go back, so back steps back once instead of closing
		// the screen.
		web().pushEntryToHistory("http://travel-list.example/list.php");
		web().pushEntryToHistory("http://travel-list.example/item.php");
		page.onBackPressed();
		assertEquals(1, web().getGoBackInvocations());
		assertFalse(page.isFinishing());
		WebView view = (WebView) page.findViewById(R.id.view_product_show);
		// A page on the same site returns false, so the web view loads it itself. The "aquit"
		// address returns true and closes the screen.
		assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(view, "http://travel-list.example/b.php"));
		assertFalse(page.isFinishing());
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "http://travel-list.example/aquit"));
		assertTrue(page.isFinishing());
		// A fresh screen has no history, so back closes it.
		open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void callAndCopyAskFirst() {
		MZTJsInterface mzt = open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		mzt.call("0898-66778899");
		// The number shows in the confirmation, and only 确定 starts the dial intent.
		assertEquals("提示|拨打电话  0898-66778899|取消|确定|", press("确定"));
		Intent dial = started();
		// ACTION_DIAL opens the dialer with the number and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0898-66778899", dial.getDataString());
		mzt.copy("海口市滨海大道");
		press("确定");
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("海口市滨海大道", clip.getText().toString());
	}

	@Test
	public void playAudioTellsTheGuideAndPlayVideoPlays() {
		MZTJsInterface mzt = open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		mzt.playAudio("a");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The audio request is passed on as the latest broadcast.
		assertEquals("cn.welverex.hainanyy.webaudioplaying.Action", sent.get(sent.size() - 1).getAction());
		mzt.playVideo("http://www.culture-portal.example/v/1.mp4");
		Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, started()).setup().get();
		// The video view is the first child of the layout root inside the content frame.
		ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView video = shadowOf((VideoView) root.getChildAt(0));
		assertEquals("http://www.culture-portal.example/v/1.mp4", video.getVideoURIString());
		// a page that gives no address: the player says so and closes
		mzt.playVideo("");
		player = Robolectric.buildActivity(VideoPlayerActivity.class, started()).setup().get();
		assertEquals("加载失败，点击重试", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void backToMapReturnsTheSpotOrNavigatesFromHere() {
		MZTJsInterface mzt = open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		mzt.backToMap("46010001", "20.02", "110.35", "假日海滩");
		ShadowActivity shadow = shadowOf(page);
		// The spot comes back as result code 200 with its id, coordinates and name, and the screen
		// finishes.
		assertEquals(200, shadow.getResultCode());
		assertEquals("46010001", shadow.getResultIntent().getStringExtra("id"));
		assertEquals("20.02", shadow.getResultIntent().getStringExtra("lat"));
		assertEquals("110.35", shadow.getResultIntent().getStringExtra("lon"));
		assertEquals("假日海滩", shadow.getResultIntent().getStringExtra("spotName"));
		assertTrue(page.isFinishing());
		// id -1: from the located position; no Baidu Map app here, so the dialog offers the web way
		mzt = open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		mzt.backToMap("-1", "20.02", "110.35", "假日海滩");
		// Picks the web way in the navigation dialog.
		press("网页版");
		Intent navi = started();
		assertEquals("geo:20.02,110.35?q=20.02%2C110.35(%E5%81%87%E6%97%A5%E6%B5%B7%E6%BB%A9)", navi.getDataString());
		// The start address is the located position, the same one the product menu sends.
		assertEquals("20.044,110.199", navi.getStringExtra("saddr"));
	}

	@Test
	public void newWindowAndIsBack() {
		MZTJsInterface mzt = open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		mzt.newWindow("/index.php/hnyy/scene/show?id=3");
		// A child window starts for a result with request code 100. The relative path is joined to
		// the portal host.
		ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(100, next.requestCode);
		assertEquals(MZTWebActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("http://www.portal.example/index.php/hnyy/scene/show?id=3", next.intent.getStringExtra("url"));
		// isBack closes the screen.
		mzt.isBack();
		assertTrue(page.isFinishing());
	}

	@Test
	public void anotherSiteOpensOutsideWithoutTheBridge() {
		open(new Intent().putExtra("url", "http://travel-list.example/list.php"));
		WebView view = (WebView) page.findViewById(R.id.view_product_show);
		// Another site is not loaded in place: it returns true and a view intent opens the address
		// outside.
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/"));
		assertEquals("http://www.example.com/", started().getDataString());
		// A page from another site gets no bridge.
		assertNull(open(new Intent().putExtra("url", "http://www.example.com/")));
	}

	@Test
	public void loadingDotsStopWhenTheScreenCloses() {
		ActivityController<MZTWebActivity> c = Robolectric.buildActivity(MZTWebActivity.class,
				new Intent().putExtra("url", "http://travel-list.example/list.php")).setup();
		WebView view = (WebView) c.get().findViewById(R.id.view_product_show);
		// Starting a page load starts the dots animation.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://travel-list.example/list.php", null);
		TextView dots = (TextView) c.get().findViewById(R.id.tv_point);
		c.pause().stop().destroy();
		String shown = dots.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After destroy, a second of posted work leaves the dots unchanged.
		assertEquals(shown, dots.getText().toString());
	}
}
