/*
 * Tests the voice-download screen. It is reached from settings or opened with city extras; a city
 * is picked from a dialog and a spot's voice is downloaded. Each test waits for the spot-sync
 * broadcast first, using the shared MainActivityTest.waitFor, which fails on timeout.
 * downloadSanyaFirstSpot drives the whole path and returns the first row's adapter map, so its
 * byte counters can be checked after one run or two. The other tests cover a download that cannot
 * reach the server and a missing city file.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.welverex.hainanyiyou.android.activitiy.MainActivityTest;
import cn.welverex.hainanyiyou.android.activitiy.ZndlSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ZndlDownloadActivityTest {

	/**
	 * Unlike the version that ignores a timeout, this one fails the test if the broadcast never
	 * arrives.
	 */
	private static void waitForSpotFiles() throws InterruptedException {
		MainActivityTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> "com.smart.xjy.notify.SPOTS_SYNC_FINISHED".equals(i.getAction())));
	}

	/**
	 * Each adapter item is a map whose "pic_ready" flag must be set on every row. An empty list
	 * counts as ready.
	 */
	private static boolean picturesReady(ListView list) {
		for (int i = 0; i < list.getCount(); i++) {
			if (!(Boolean) ((Map<?, ?>) list.getAdapter().getItem(i)).get("pic_ready")) {
				return false;
			}
		}
		return true;
	}

	/** Opens the download screen from settings, picks 三亚市 and downloads 天涯海角's voice. */
	private static Map<?, ?> downloadSanyaFirstSpot() throws InterruptedException {
		Activity s = Robolectric.buildActivity(ZndlSettingsActivity.class).setup().get();
		s.findViewById(R.id.layoutDownloadDaolanVoice).performClick();
		// The click only records the intent. Building the download screen from it carries over the
		// extras that the settings screen set.
		Intent open = shadowOf(s).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(ZndlDownloadActivity.class, open).setup().visible().get();
		Button city = a.findViewById(R.id.btnTitleCity);
		assertEquals("海口市", city.getText().toString());
		city.performClick();
		// Item 1 of the city dialog is 三亚市. Idling then lets the list reload for that city.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("三亚市", city.getText().toString());
		ListView list = a.findViewById(R.id.listDaolanVoice);
		assertEquals(4, list.getChildCount());
		assertEquals("天涯海角", ((TextView) list.getChildAt(0).findViewById(R.id.textSpotName)).getText().toString());
		MainActivityTest.waitFor(() -> picturesReady(list));
		// The spot picture is stored under its scenic code, and it must have content once the rows
		// report their pictures ready.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ZNDL/spots/460200004.jpg").length() > 0);
		Button download = list.getChildAt(0).findViewById(R.id.btnDownload);
		download.performClick();
		// The button text changes to 下载完成 when the download ends, so it is polled.
		MainActivityTest.waitFor(() -> "下载完成".equals(download.getText().toString()));
		return (Map<?, ?>) list.getAdapter().getItem(0);
	}

	@Test
	public void pickCityDownloadVoiceThenASecondRunFindsItCurrent() throws Exception {
		waitForSpotFiles();
		Map<?, ?> row = downloadSanyaFirstSpot();
		String[] names = { "460200001001.mp3", "460200001002.mp3", "460200001003.mp3" };
		long total = 0;
		for (String name : names) {
			total += new File(Environment.getExternalStorageDirectory(), "ZNDL/download/" + name).length();
		}
		// the server's silent MP3s of 30, 25 and 22 s, in 144-byte frames of 36 ms
		assertEquals(144L * (833 + 694 + 611), total);
		// The row keeps its range and progress as Integer byte counts, hence the cast, and both
		// equal the full size when the download is done.
		assertEquals((int) total, row.get("upper_range"));
		assertEquals((int) total, row.get("curr_progress"));

		// the lengths match the server's Content-Length: nothing left to fetch
		assertEquals(0, downloadSanyaFirstSpot().get("upper_range"));
	}

	@Test
	public void aRowSaysDownloadedOnlyOnceItsVoiceIsAndTheCityWaitsForIt() throws Exception {
		waitForSpotFiles();
		// Opens the screen directly with the city code and name extras, skipping the settings
		// screen.
		Activity a = Robolectric.buildActivity(ZndlDownloadActivity.class,
				new Intent().putExtra("citycode", "460200").putExtra("cityname", "三亚市")).setup().visible().get();
		ListView list = a.findViewById(R.id.listDaolanVoice);
		MainActivityTest.waitFor(() -> picturesReady(list));
		Button city = a.findViewById(R.id.btnTitleCity);
		Button download = list.getChildAt(0).findViewById(R.id.btnDownload);
		assertEquals("下载", download.getText().toString());
		// the voice server can't be reached: the row goes back to 下载
		String port = System.getProperty("http.proxyPort");
		// A socket opened and closed at once leaves a port that nobody listens on, so requests
		// through it are refused.
		try (ServerSocket gone = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		}
		try {
			download.performClick();
			// While a download runs, the city button stays disabled.
			assertFalse(city.isEnabled());
			// The download button becomes enabled again once the failure has been handled.
			MainActivityTest.waitFor(download::isEnabled);
		} finally {
			// Restores the proxy port so that later tests reach the server again.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("下载", download.getText().toString());
		assertTrue(city.isEnabled());
	}

	@Test
	public void opensWithoutTheCityFile() throws Exception {
		waitForSpotFiles();
		// The delete must succeed, which shows that the sync wrote the file.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ZNDL/spots/city.xml").delete());
		Activity a = Robolectric.buildActivity(ZndlDownloadActivity.class).setup().get();
		assertEquals(0, ((ListView) a.findViewById(R.id.listDaolanVoice)).getCount());
		a.findViewById(R.id.btnTitleCity).performClick();
		// With no city file, the city button still opens its dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
