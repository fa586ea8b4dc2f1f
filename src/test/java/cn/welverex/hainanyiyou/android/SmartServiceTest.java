/*
 * Exercises two SmartService classes through broadcasts. One test starts the service and collects
 * the location, sale and promotion intents it sends. The trip tests send start-trip and stop-trip
 * broadcasts and watch the shadow of SoundPlayer's player until it holds a city's first
 * introduction. They then count threads inside TripAudioTask.run to see the worker end.
 * freshPlayerForTheNextTest releases the shared player after each test.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.welverex.hainanyiyou.android.android.data.PromotionItem;
import cn.welverex.hainanyiyou.android.android.data.SaleData;
import cn.welverex.hainanyiyou.android.android.data.ZndlLocation;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;

/**
 * Started, the service locates the device and sends its clients the sales and promotion feeds; a
 * start-trip command plays the chosen city's introductions until a stop-trip command ends them.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the feed test first: the service's sale counter is static
public class SmartServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the extra of the first broadcast with this action, or null if none was sent; the key
	 * is the extra type's class name.
	 */
	private static Serializable sent(String action, String key) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i.getSerializableExtra(key);
			}
		}
		return null;
	}

	@Test
	public void broadcastsLocationSaleAndPromotion() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(SmartService.class).create().startCommand(0, 1);
		// Each round advances the main looper clock by one second so the service's timed work
		// fires, for up to 100 rounds, until the promotion broadcast appears.
		for (int i = 0; i < 100 && sent("com.smart.xjy.notify.UPDATE_PROMOTION", PromotionItem.class.getName()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		ZndlLocation here = (ZndlLocation) sent("com.smart.xjy.notify.UPDATE_LOCATION", ZndlLocation.class.getName());
		// The location is compared to within 1e-6.
		assertEquals(20.044, here.latitude, 1e-6);
		assertEquals("海口市", here.city);
		// The located city is also stored in the CityInfo preferences.
		assertEquals("海口市", app.getSharedPreferences("CityInfo", 0).getString("autoCity", null));
		assertEquals("兴隆咖啡", ((SaleData) sent("com.smart.xjy.notify.UPDATE_SALES", SaleData.class.getName())).title);
		assertEquals("南山门票八折",
				((PromotionItem) sent("com.smart.xjy.notify.UPDATE_PROMOTION", PromotionItem.class.getName())).title);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for about ten seconds, then asserts, so a condition still false makes the test
		// fail.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Threads running a trip audio task. */
	private static long tripWorkers() {
		// Counts threads whose stack holds a TripAudioTask.run frame, so a worker counts only
		// while it is inside run.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				f -> f.getClassName().equals(TripAudioTask.class.getName()) && f.getMethodName().equals("run"))).count();
	}

	/** Waits for the city's first introduction to play. */
	private void introPlays(String city) throws InterruptedException {
		// The expected source is built from the city code, which appears both as a path segment
		// and in the file name.
		DataSource intro = DataSource.toDataSource(app,
				Uri.parse("http://www.travel-media.example/mp3/" + city + "/" + city + "intro01.mp3"));
		// Waits until the shared player's current data source is that introduction.
		waitFor(() -> intro.equals(shadowOf(SoundPlayer.getPlayer(app)).getDataSource()));
	}

	/** Starts the trip guide in the chosen city, waits for its first introduction, stops it. */
	private void tripStartsAndStops(String city) throws InterruptedException {
		// Every source gets a 30000 ms duration, so playback can start on any media URL.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// The trip reads the city from the city_code key of the Version preferences, so it is
		// written before the start broadcast.
		app.getSharedPreferences("Version", 0).edit().putString("city_code", city).commit();
		app.sendBroadcast(new Intent("com.smart.xjy.command.START_TRIP").putExtra("id", "101"));
		introPlays(city);
		app.sendBroadcast(new Intent("com.smart.xjy.command.STOP_TRIP").putExtra("id", "101"));
		// After the stop, waits until no thread is left inside TripAudioTask.run.
		waitFor(() -> tripWorkers() == 0);
	}

	@After
	public void freshPlayerForTheNextTest() {
		SoundPlayer.getPlayer(app).release(); // the trip task left its progress listener on it
	}

	@Test
	public void startTripPlaysTheCitysIntroductionsUntilStopped() throws Exception {
		// Only created, with no start command; the trip broadcasts alone drive it.
		Robolectric.buildService(SmartService.class).create();
		tripStartsAndStops("460100");
	}

	@Test
	public void startTripInTheLiveServicePlaysTheCitysIntroductionsUntilStopped() throws Exception {
		// The same flow runs against the SmartService class in the service package.
		Robolectric.buildService(cn.welverex.hainanyiyou.android.service.SmartService.class).create();
		tripStartsAndStops("460200");
	}

	@Test
	public void tripTaskStartedTwiceRunsOneWorker() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		TripAudioTask task = new TripAudioTask(null, app);
		task.setCode("469002");
		task.start();
		// A second start while the first is running must not add a worker.
		task.start();
		introPlays("469002");
		// Gives a second worker half a second to appear before counting.
		Thread.sleep(500);
		assertEquals(1, tripWorkers());
		task.stop();
		waitFor(() -> tripWorkers() == 0);
	}
}
