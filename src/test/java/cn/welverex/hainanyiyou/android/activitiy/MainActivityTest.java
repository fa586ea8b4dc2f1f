/*
 * Tests the home screen, and provides the polling and unreachable-proxy helpers that the other
 * screens' tests share. home builds the screen and waits until its banner pager holds the expected
 * number of pages. The banner tests check the values stored in "Version", the cached images and
 * the automatic turning. They also show cached banners offline and leave no part of an image when
 * an answer breaks off. Other tests check the stored cities and scenes, the upgrade dialog and its
 * download, the case of an app that is not newer, and the double back press that exits.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.db.DbOpenHelper;
import cn.welverex.hainanyiyou.android.util.Common;
import cn.welverex.hainanyiyou.android.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs at most 100 rounds. Each round drains the main looper, then sleeps 100 ms so that
	 * background threads progress, about 10 s in all. It fails the test if the condition is still
	 * false, and returns at once, without idling, when the condition already holds.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Points the proxy setting at a port nobody listens on; returns the setting to put back. */
	public static String unreachable() throws IOException {
		String port = System.getProperty("http.proxyPort");
		// Port 0 takes any free port. Closing the socket leaves nobody listening there.
		try (ServerSocket gone = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		}
		// The previous setting, which may be null, for the caller to restore.
		return port;
	}

	/**
	 * The preference file where the app keeps banner, city and upgrade values.
	 */
	private static SharedPreferences version() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Version", Context.MODE_PRIVATE);
	}

	/** The home screen once its banner pager holds pages. */
	private static ActivityController<MainActivity> home(int pages) throws InterruptedException {
		// Made visible so that the pager lays out its pages as children for banner() to read.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().visible();
		ViewPager pager = home.get().findViewById(R.id.vp);
		// The adapter is null until the banner list loads, so the test waits for both the adapter
		// and the page count.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages);
		return home;
	}

	private static ImageView banner(Activity home, int child) {
		ViewPager pager = home.findViewById(R.id.vp);
		// child is an index among the pager's child views.
		return pager.getChildAt(child).findViewById(R.id.banner_image_view);
	}

	/**
	 * Depth-first: each TextView's text is followed by "|", giving a dialog's title, message and
	 * button texts in one string.
	 */
	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/**
	 * Stops at the first matching view in depth-first order.
	 */
	private static View button(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = button(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	@Test
	public void bannersAreStoredShownTurnByThemselvesAndOpenTheirLink() throws Exception {
		ActivityController<MainActivity> home = home(3);
		SharedPreferences sp = version();
		assertEquals(1, sp.getInt("banner_version", -1));
		assertEquals(3, sp.getInt("banner_img_count", 0));
		// Banner keys are numbered from 0; banner_img_0 names the first image.
		assertEquals("http://www.banner-config.example:8081/banner/qilou.jpg", sp.getString("banner_img_1", null));
		assertEquals("http://www.travel-portal.example/index.php/hnyy/scene", sp.getString("banner_img_link_2", null));
		assertNotNull(banner(home.get(), 0).getDrawable());

		banner(home.get(), 0).performClick();
		Intent web = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(MZTWebActivity.class.getName(), web.getComponent().getClassName());
		// The first banner links to this scene page, opened in the page screen.
		assertEquals("http://www.scenic-guide.example/index.php/web/scene/show?id=460200001", web.getStringExtra("url"));

		// back on screen, the pages turn every 10 s, the first time after 2 s
		home.pause().stop().start().resume();
		ViewPager pager = home.get().findViewById(R.id.vp);
		// After the restart the pages turn again by themselves; the test waits for page 1.
		waitFor(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void offlineTheStoredBannersShowFromTheCache() throws Exception {
		home(3);
		// an older stored list of two: online it would be replaced by the served one
		version().edit().putInt("banner_version", 0).putInt("banner_img_count", 2).commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the home screen counts as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// It shows the two stored banners from images cached on the first run.
		MainActivity offline = home(2).get();
		assertNotNull(banner(offline, 0).getDrawable());
		// Nothing is fetched offline, so the stored version stays 0.
		assertEquals(0, version().getInt("banner_version", -1));
	}

	@Test
	public void aFailedBannerRequestShowsTheStoredBannersAndKeepsNoPartOfAnImage() throws Exception {
		home(3);
		// A private static field, read by reflection. A cached image is named by the MD5 of its
		// address plus ".jpg".
		Field dir = MainActivity.class.getDeclaredField("BANNER_IMAGE_CACHE_DIR");
		dir.setAccessible(true);
		File image = new File(dir.get(null) + Common.md5(version().getString("banner_img_0", null)) + ".jpg");
		// Deleting it forces the next start to fetch that image again.
		assertTrue(image.delete());
		String port = System.getProperty("http.proxyPort");
		// online, but every answer breaks off after its first bytes
		try (ServerSocket cut = new ServerSocket(0)) {
			// Reads each request's headers up to the blank line, then answers. accept throws once
			// the socket closes, and the thread then returns.
			new Thread(() -> {
				while (true) {
					try (Socket s = cut.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						}
						// Sends one 4-byte chunk and then closes without the final zero-size
						// chunk, so every body is cut short.
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
								+ "Transfer-Encoding: chunked\r\n\r\n4\r\nGIF8").getBytes());
					} catch (IOException e) {
						if (cut.isClosed()) {
							return;
						}
					}
				}
			}).start();
			// Every request now goes through this proxy, so both the banner list and the images
			// break off.
			System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
			// Three pages still appear, built from the stored banner list.
			MainActivity home = home(3).get();
			// The loading bar is hidden after the failure.
			assertEquals(View.GONE, home.findViewById(R.id.pb).getVisibility());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The cut-off download does not survive as a cached image.
		assertFalse(image.exists());
	}

	@Test
	public void citiesAndTheCurrentCityScenesAreStored() throws Exception {
		// the data base outlives a test here: start from no cities and count the scene rows
		SQLiteDatabase db = DbOpenHelper.getInstance().getWritableDatabase();
		// Emptying the city table lets the wait see the cities stored again. rows is counted
		// first, so an added scene row shows up as growth.
		db.delete("zndl_tb_hainan_data", null, null);
		SceneQuery query = new SceneQuery(db);
		int rows = query.querySceneDataFromLocal("460000").getCount();
		home(3);
		waitFor(() -> query.queryCityNameFromLocal().getCount() == 3
				&& query.querySceneDataFromLocal("460000").getCount() > rows);
		Cursor cities = query.queryCityNameFromLocal();
		cities.moveToFirst();
		assertEquals("海口市", cities.getString(0));
		assertEquals("460100", cities.getString(1));
		// Columns 0 to 2 are name, code and latitude. The latitude is text with six decimals.
		assertEquals("20.044000", cities.getString(2));
		Cursor scene = query.querySceneDataFromLocal("460000");
		scene.moveToLast();
		// scene_data holds Base64 of the scene JSON, and the last row is the one just stored.
		String json = new String(Base64.decode(scene.getString(scene.getColumnIndex("scene_data")), Base64.DEFAULT));
		assertTrue(json, json.contains("\"ScenicCode\": \"460200004\""));
		// The file holds the same Base64 text, not the decoded JSON.
		assertEquals(scene.getString(scene.getColumnIndex("scene_data")),
				new String(FileUtils.readSDCardFile("ZNDL/scene/scene_460000")));
	}

	@Test
	public void aNewerAppShowsItsTextAndAcceptingDownloadsIt() throws Exception {
		home(3);
		// The upgrade dialog appears only after the version check answers, so the test polls for
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("版本更新|1. 新增琼海景点语音导览\n2. 修复已知问题|以后再说|立即更新|", texts(dialog));
		// A newer version also turns on the upgrade dot.
		assertTrue(version().getBoolean("show_upgrade_dot", false));

		button(dialog, "立即更新").performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "e-tour.apk");
		// the bar shows, then closes when the file is complete
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && apk.exists()
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The last dialog is the download bar, which closed when the file was complete.
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载新版本", shadowOf(bar).getTitle());
		// The bar counts bytes: its maximum is the file length, and its progress equals that
		// maximum.
		assertEquals(apk.length(), bar.getMax());
		assertEquals(bar.getMax(), bar.getProgress());
	}

	@Test
	public void anAppNotNewerShowsNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Raising the installed version code to 2 makes the served version not newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		home(3);
		// The key's presence shows that the check ran; a missing key would also read as false.
		waitFor(() -> version().contains("show_upgrade_dot"));
		assertFalse(version().getBoolean("show_upgrade_dot", true));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backOnceShowsTheHintTwiceExits() throws Exception {
		Activity home = home(3).get();
		home.onBackPressed();
		// The first press only shows the hint and keeps the screen open.
		assertEquals("再按一次退出海南易游", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// the second press ends every screen, then the process (held back here)
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			// The app exits with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager restores normal exits for later tests.
			System.setSecurityManager(null);
		}
		// The screen was finished before the exit call.
		assertTrue(home.isFinishing());
	}
}
