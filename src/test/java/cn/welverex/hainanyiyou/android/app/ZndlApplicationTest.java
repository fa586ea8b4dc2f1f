/*
 * Checks how the application syncs its spot packages over three starts that share one application
 * object and one card. The first start fetches and unpacks both packages and records the served
 * version. The second start, at the same version, fetches neither package again. The offline start
 * rebuilds the city list from the files the first start left on the card. Each step relies on what
 * the step before it left behind, so the order of the steps matters.
 */
package cn.welverex.hainanyiyou.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welverex.hainanyiyou.android.activitiy.MainActivityTest;
import cn.welverex.hainanyiyou.android.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ZndlApplicationTest {

	/**
	 * Counts the broadcasts sent so far with this action. The shadow keeps every broadcast of the
	 * test, so counts only grow: 1 after the first start and 2 after the second.
	 */
	private static long sent(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.stream().filter(i -> action.equals(i.getAction())).count();
	}

	@Test
	public void startFetchesBothSpotPackagesOnceForAVersion() throws Exception {
		ZndlApplication app = (ZndlApplication) RuntimeEnvironment.getApplication();
		String scenic = "cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOADING_SCENIC_FINISH";
		String spots = "com.smart.xjy.notify.SPOTS_SYNC_FINISHED";
		// The first start runs when the application is created, so the test only waits for it and
		// does not trigger it.
		MainActivityTest.waitFor(() -> sent(scenic) == 1 && sent(spots) == 1);
		File root = FileUtils.getSDCardRootDirectory();
		File mzt = new File(root, "ZNDL/MZT/spots/spot_audio_460100001.xml");
		File guide = new File(root, "ZNDL/spots/nav.mp3");
		assertTrue(mzt.exists() && guide.exists() && new File(root, "ZNDL/spots/spot_460200.xml").exists());
		assertEquals(3, app.getSharedPreferences("Version", Context.MODE_PRIVATE).getInt("spotVer", -1));
		assertEquals(3, ZndlApplication.mCityList.size());
		assertEquals(4, ZndlApplication.mCitySpotMap.get("460200").size());

		// the next start, same served version: nothing is fetched again
		mzt.delete();
		guide.delete();
		// Cleared so that a non-null value after onCreate shows the second start has read the
		// spots.
		ZndlApplication.mCityList = null;
		app.onCreate();
		MainActivityTest.waitFor(() -> sent(spots) == 2 && ZndlApplication.mCityList != null);
		assertFalse(mzt.exists() || guide.exists());
		// Still 1 while the other finish broadcast reached 2, so the scenic package was not
		// fetched a second time.
		assertEquals(1, sent(scenic));

		// a start offline, the servers out of reach: the spots already on the card are read
		ZndlApplication.mCityList = null;
		// With no active network and the proxy port set to 1, any HTTP attempt fails, so only the
		// card's files can fill the list.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			app.onCreate();
			MainActivityTest.waitFor(() -> ZndlApplication.mCityList != null);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(3, ZndlApplication.mCityList.size());
	}
}
