/*
 * Checks the second voice-download screen against the spot files that a background sync writes.
 * Each test first polls for the sync-finished broadcast, then builds the activity and reads its
 * list. One test expects the first city's three spots in order. The other deletes the city file
 * first and expects an empty list.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZndlDownloadActivity2Test {

	/**
	 * Polls at most 100 rounds of about 100 ms each, so it gives up after roughly 10 s. If the
	 * broadcast never comes, it returns without failing.
	 */
	private static void waitForSpotFiles() throws InterruptedException {
		for (int i = 0; i < 100 && !synced(); i++) {
			// Runs the tasks queued on the main looper, which only the test thread drives here, so
			// that posted work and broadcasts get delivered.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static boolean synced() {
		// The application shadow records every broadcast sent so far, so the sync notice is found
		// however early it went out.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.smart.xjy.notify.SPOTS_SYNC_FINISHED".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listsTheFirstCitysSpotsOnceTheSpotFilesAreSynced() throws Exception {
		waitForSpotFiles();
		ZndlDownloadActivity2 activity = Robolectric.buildActivity(ZndlDownloadActivity2.class).setup().get();
		ListView list = activity.findViewById(R.id.listDaolanVoice);
		// The first city has three spots: child 0 is the first and child 2 is the last.
		assertEquals(3, list.getCount());
		assertEquals("五公祠", ((TextView) list.getChildAt(0).findViewById(R.id.textSpotName)).getText().toString());
		assertEquals("火山口公园", ((TextView) list.getChildAt(2).findViewById(R.id.textSpotName)).getText().toString());
	}

	@Test
	public void opensEmptyWithoutTheCityFile() throws Exception {
		waitForSpotFiles();
		// The file is removed after the sync wrote it, so the screen finds no city to list.
		new File(Environment.getExternalStorageDirectory(), "ZNDL/spots/city.xml").delete();
		ZndlDownloadActivity2 activity = Robolectric.buildActivity(ZndlDownloadActivity2.class).setup().get();
		assertEquals(0, ((ListView) activity.findViewById(R.id.listDaolanVoice)).getCount());
	}
}
