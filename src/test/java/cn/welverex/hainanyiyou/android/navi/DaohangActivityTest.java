/*
 * Drives DaohangActivity, the map screen opened from the cultural tour menu, through its scene
 * page, explanation map, city filter, search, spot popups, listening points, playback and the
 * location-driven guide service. Each test first waits for the application to unpack its city
 * list, then builds the screen from the intent the menu item starts. The tests read the map's
 * markers through MapTaps, and each marker's extra info carries its type, name and city code.
 * Waits pump the main looper while background loads and drawing finish.
 */
package cn.welverex.hainanyiyou.android.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.activitiy.CulturalTourActivity;
import cn.welverex.hainanyiyou.android.activitiy.FreeWalkerActivityTest;
import cn.welverex.hainanyiyou.android.activitiy.MZTWebActivity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.callback.MZTJsInterface;
import cn.welverex.hainanyiyou.android.service.MztDaolanService;
import cn.welverex.hainanyiyou.android.util.MztFile;
import cn.welverex.hainanyiyou.android.util.MztSpotDataUtils;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class DaohangActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DaohangActivity a;
	private MapView map;

	/**
	 * Polls up to 100 rounds, idling the main looper and sleeping 100 ms each round, so that work
	 * posted back from background threads gets to run. After about 10 s the final assert fails the
	 * test with a plain assertion error.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Once the app has unpacked li.zip, the Cultural tour menu's item opens DaohangActivity. */
	private ActivityController<DaohangActivity> open(int menu) throws InterruptedException {
		// The city list stored in the "tempdata" preferences shows that the application's start
		// has unpacked its spots. Opening the screen earlier would draw an empty map.
		waitFor(() -> !app.getSharedPreferences("tempdata", 0).getString("citylist", "").isEmpty());
		// click returns the intent the menu item would start, so the screen opens exactly as it
		// does from the menu.
		Intent intent = FreeWalkerActivityTest.click(CulturalTourActivity.class, menu);
		ActivityController<DaohangActivity> c = Robolectric.buildActivity(DaohangActivity.class, intent).setup();
		a = c.get();
		map = a.findViewById(R.id.bmapsView);
		return c;
	}

	/** The explanation map, with the markers of li.zip's ten spots drawn. */
	private ActivityController<DaohangActivity> explain() throws InterruptedException {
		ActivityController<DaohangActivity> c = open(R.id.mzt_explain_menu);
		// Markers are drawn asynchronously, so the wait is for the full count rather than for the
		// first marker.
		waitFor(() -> markers("spot").size() == 10);
		return c;
	}

	/**
	 * Selects markers by the "type" string in their extra info: spots use "spot" and listening
	 * points use "subSpot".
	 */
	private List<Marker> markers(String type) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker m : MapTaps.markers(map)) {
			if (type.equals(m.getExtraInfo().getString("type"))) {
				found.add(m);
			}
		}
		return found;
	}

	private void tap(Marker marker) {
		MapTaps.tap(map, marker);
	}

	/** The info window shown on the map. */
	private View popup() throws InterruptedException {
		// The info window is added as a child of the MapView and the first child is taken, so this
		// expects one window shown at a time.
		waitFor(() -> map.getChildCount() > 0);
		return map.getChildAt(0);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		// Searches from the decor view, so views inside any fragment of the window are found.
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Pressing the search button leads to one of two results: a not-found toast or the matching
	 * spot's info window.
	 */
	private void search(String name) {
		((TextView) a.findViewById(R.id.autoCompleteTextSearchCondition)).setText(name);
		a.findViewById(R.id.imgBtnSearchSecene).performClick();
	}

	/**
	 * Clicks every row whose item equals the name. A name that is not listed clicks nothing, and
	 * the test's later marker wait then fails.
	 */
	private void pickCity(String name) {
		a.findViewById(R.id.btn_district).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(name)) {
				shadowOf(list).performItemClick(i);
			}
		}
	}

	/**
	 * The screen plays through this shared player, so its shadow's data source shows what the
	 * screen chose to play.
	 */
	private SoundPlayer player() {
		return SoundPlayer.getPlayer(app);
	}

	/**
	 * Location tests set these properties, and if they were left set they would also place the
	 * next test's device.
	 */
	@After
	public void deviceBackToItsDefaultPlace() {
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
	}

	@Test
	public void sceneAndExplainMenusOpenTheirTabs() throws Exception {
		open(R.id.mzt_scene_menu);
		// idleFor advances the clock, so a page load that was posted with a delay also fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.view_product_show));
		assertEquals("http://www.travel-portal.example/index.php/hnyy/scene", web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("mzt") instanceof MZTJsInterface);
		assertEquals("全部景点", text(R.id.top_title));

		explain();
		assertEquals("语音讲解", text(R.id.top_title));
		assertEquals("海南", text(R.id.txt_cityname));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_district).getVisibility());
	}

	/**
	 * Picking a city keeps only that city's spots: four markers, each with city code 460200.
	 * Picking the province again brings back all ten.
	 */
	@Test
	public void cityFilterShowsThatCitysSpots() throws Exception {
		explain();
		pickCity("三亚市");
		waitFor(() -> markers("spot").size() == 4);
		for (Marker m : markers("spot")) {
			assertEquals("460200", m.getExtraInfo().getString("city_code"));
		}
		// The label shows the city's short name rather than the list entry it was picked from.
		assertEquals("三亚", text(R.id.txt_cityname));
		pickCity("海南省");
		waitFor(() -> markers("spot").size() == 10);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a photo not yet on the card decodes to null
	public void searchShowsTheSpotWithItsPhotoOrSaysNotFound() throws Exception {
		// Storage is mounted so that the fetched photo can be written to the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		explain();
		search("西湖");
		// An unknown name leaves the map as it is and only shows this toast.
		assertEquals("没有找到该景点，请重新输入", ShadowToast.getTextOfLatestToast());
		search("天涯海角");
		View pop = popup();
		assertEquals("天涯海角", text(pop, R.id.textSpotName));
		// the photo fetched from 203.0.113.27/upload/spot_pic/460200001.jpg
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ZNDL/MZT/spots/460200001.jpg").exists());
		ImageView photo = pop.findViewById(R.id.imageSpot);
		// A width of 160 px means the bitmap was decoded from the fetched file, which only NATIVE
		// graphics does.
		assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void detailsPageAndBackToMapShowsTheSpot() throws Exception {
		ActivityController<DaohangActivity> c = explain();
		search("五公祠");
		popup().findViewById(R.id.btnDetails).performClick();
		// The details page is started for a result, and its url carries the spot's id and name.
		Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("http://www.scenic-guide.example/index.php/web/scene/show?id=460100001&name=五公祠",
				details.getStringExtra("url"));
		// The map screen is paused and stopped as if the page covered it, so the result arrives as
		// it would on a device.
		c.pause().stop();
		MZTWebActivity page = Robolectric.buildActivity(MZTWebActivity.class, details).setup().get();
		WebView web = page.findViewById(R.id.view_product_show);
		((MZTJsInterface) shadowOf(web).getJavascriptInterface("mzt")).backToMap("460100001", "20.0193",
				"110.3621", "五公祠");
		// The page's result code and intent are handed to the map screen before it resumes, which
		// matches the real order.
		shadowOf(a).receiveResult(details, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		c.start().resume();
		assertEquals("五公祠", text(popup(), R.id.textSpotName));
		// The map's target latitude must match that spot marker's latitude within 1e-9, so the map
		// is centred on the spot.
		for (Marker m : markers("spot")) {
			if (m.getExtraInfo().getString("name").equals("五公祠")) {
				assertEquals(m.getPosition().latitude, map.getMap().getMapStatus().target.latitude, 1e-9);
			}
		}
	}

	@Test
	public void listeningPointPlaysStreamedOrDownloaded() throws Exception {
		// Every data source reports a 30 s duration, so a clip does not end during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		explain();
		search("五公祠");
		popup().findViewById(R.id.btnDrawVoicingPoints).performClick();
		// Drawing 五公祠's listening points adds three subSpot markers, and each marker's title is
		// its point id.
		List<Marker> points = markers("subSpot");
		assertEquals(3, points.size());
		assertEquals("460100_003", points.get(2).getTitle());
		tap(points.get(2));
		assertEquals("浮粟泉", text(popup(), R.id.textSubSpotName));
		a.findViewById(R.id.btnPlayMultiMedia).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.playBar).getVisibility());
		assertEquals("浮粟泉", text(a.findViewById(R.id.playBar), R.id.title));
		// With no local file on the card, the clip is streamed from a URL built from city 460100,
		// spot 460100001 and point 003.
		assertEquals(DataSource.toDataSource("http://203.0.113.27/style/scene/mp3/460100/460100001003.mp3"),
				shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
		// paused, then replayed: the button shows pause and pauses
		View bar = a.findViewById(R.id.playBar);
		// Play pauses and replay restarts the clip, so the play button must then act as pause; the
		// final click checks that it does.
		bar.findViewById(R.id.play).performClick();
		bar.findViewById(R.id.replay).performClick();
		assertTrue(player().isPlaying());
		bar.findViewById(R.id.play).performClick();
		assertFalse(player().isPlaying());

		// Once a file of that name exists in the download folder, even an empty one, playing again
		// uses the local path instead of the stream.
		File local = new File(Environment.getExternalStorageDirectory(), "ZNDL/MZT/download/460100001003.mp3");
		local.getParentFile().mkdirs();
		local.createNewFile();
		a.findViewById(R.id.btnPlayMultiMedia).performClick();
		assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(player()).getDataSource());
	}

	@Test
	public void autoGuideAnnouncesTheListeningPointEnteredUntilTurnedOff() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// the device stands in 五公祠正殿
		System.setProperty("stub.location.latitude", "20.0195");
		System.setProperty("stub.location.longitude", "110.3619");
		explain();
		// The screen asks for MztDaolanService. The test builds that service from the captured
		// intent so that its location watching actually runs.
		Robolectric.buildService(MztDaolanService.class, shadowOf(app).getNextStartedService()).create();
		ImageView mic = a.findViewById(R.id.btnAudio);
		mic.performClick();
		waitFor(() -> a.findViewById(R.id.playBar).getVisibility() == View.VISIBLE);
		// The title joins the spot and the point the device stands in, as spot——point.
		assertEquals("五公祠——五公祠正殿", text(a.findViewById(R.id.playBar), R.id.title));
		assertEquals(DataSource.toDataSource("http://203.0.113.27/style/scene/mp3/460100/460100001001.mp3"),
				shadowOf(player()).getDataSource());
		// While the guide is on, the mic shows an animation and the top banner is hidden.
		assertTrue(mic.getDrawable() instanceof AnimationDrawable);
		assertEquals(View.GONE, a.findViewById(R.id.top_banner).getVisibility());
		assertEquals(3, markers("subSpot").size());
		// the fix's accuracy (10 m), not its heading
		assertEquals(10f, MapTaps.myLocation(map).accuracy, 0);

		// A second click turns the guide off, which restores the banner and the still icon.
		mic.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_banner).getVisibility());
		assertTrue(!(mic.getDrawable() instanceof AnimationDrawable));
		// the guide's "off" prompt from spots.zip replaces the listening point
		assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/ZNDL/spots/nonNav.mp3"),
				shadowOf(player()).getDataSource());
	}

	@Test
	public void guideInsideASpotWhoseListeningPointsFileIsEmptyAnnouncesNothing() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		System.setProperty("stub.location.latitude", "20.0195");
		System.setProperty("stub.location.longitude", "110.3619");
		explain();
		// 五公祠 keeps its audio flag, but its listening points file lists none
		Files.copy(new File(MztFile.getSpotsDir(), "spot_audio_469002003.xml").toPath(),
				new File(MztFile.getSpotsDir(), "spot_audio_460100001.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Robolectric.buildService(MztDaolanService.class, shadowOf(app).getNextStartedService()).create();
		a.findViewById(R.id.btnAudio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No play bar appears: only the guide's own nav prompt from the card is played.
		assertEquals(View.GONE, a.findViewById(R.id.playBar).getVisibility());
		assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/ZNDL/spots/nav.mp3"),
				shadowOf(player()).getDataSource());
	}

	@Test
	public void spotWithoutAudioShowsItsDescriptionAndTheGuideLetsItBe() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// the device stands in 红色娘子军纪念园, served with no listening points
		System.setProperty("stub.location.latitude", "19.2380");
		System.setProperty("stub.location.longitude", "110.4560");
		explain();
		Robolectric.buildService(MztDaolanService.class, shadowOf(app).getNextStartedService()).create();
		// Tapping the marker of the spot without audio opens a popup with its description instead
		// of a play button.
		for (Marker m : markers("spot")) {
			if ("红色娘子军纪念园".equals(m.getExtraInfo().getString("name"))) {
				tap(m);
			}
		}
		assertEquals("纪念红色娘子军的园区。", text(popup(), R.id.description));
		a.findViewById(R.id.btnAudio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The guide announces only its nav prompt for this spot and plays no listening point.
		assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/ZNDL/spots/nav.mp3"),
				shadowOf(player()).getDataSource());
	}

	@Test
	public void guideStartedBeforeTheSpotsArrivedGuidesOnceTheyHave() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		System.setProperty("stub.location.latitude", "18.2238");
		System.setProperty("stub.location.longitude", "109.5155");
		// a first start: the map screen starts the guide while li.zip is still on its way
		ZndlApplication.mSpotList = null;
		Robolectric.buildService(MztDaolanService.class, new Intent(app, MztDaolanService.class)).create();
		explain();
		a.findViewById(R.id.btnAudio).performClick();
		waitFor(() -> a.findViewById(R.id.playBar).getVisibility() == View.VISIBLE);
		// Once explain() has loaded the spots, the guide finds the point at the set position and
		// announces it.
		assertEquals("鹿回头——鹿回头雕像", text(a.findViewById(R.id.playBar), R.id.title));
	}

	@Test
	public void recreatedScreenHoldsOnlyItsFreshPages() throws Exception {
		ActivityController<DaohangActivity> c = open(R.id.mzt_scene_menu);
		c.recreate();
		// After recreation the fragment manager holds a single fragment, so the restored pages are
		// not kept alongside the new one.
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void spotPopupsBeforeAFixAndWithoutADescription() throws Exception {
		shadowOf(Looper.getMainLooper()).idle(); // the application's own first fix
		// Clearing the location data undoes the first fix taken at 441, so the screen behaves as
		// before any fix.
		MyLocationManager.getInstance(app).setAppLocData(null); // as before any fix
		ActivityController<DaohangActivity> c = explain();
		search("五公祠");
		// Driving with no start location must not throw; the test simply continues.
		popup().findViewById(R.id.btnDriving).performClick(); // no start yet: nothing to drive from

		for (ZndlSpot spot : MztSpotDataUtils.mSpotList) {
			if ("红色娘子军纪念园".equals(spot.name)) {
				// The shared spot list is edited directly; pause and resume redraw the markers
				// from it.
				spot.description = ""; // without audio and without a description
			}
		}
		c.pause().resume();
		waitFor(() -> markers("spot").size() == 10);
		for (Marker m : markers("spot")) {
			if ("红色娘子军纪念园".equals(m.getExtraInfo().getString("name"))) {
				tap(m);
			}
		}
		assertEquals("红色娘子军纪念园", text(popup(), R.id.title));
		// An empty description shows as empty text in the popup.
		assertEquals("", text(popup(), R.id.description));
	}

	@Test
	public void spotsDrawnAgainReplaceADrawingUnderWay() throws Exception {
		ActivityController<DaohangActivity> c = explain();
		// the drawing's marker list, held here so that a drawing waits after its first marker
		List<Marker> held = Collections.synchronizedList(new ArrayList<Marker>());
		// Reflection swaps the fragment's private spotMarkers list for a synchronized list that
		// the test can lock.
		Field list = DaolanFragment.class.getDeclaredField("spotMarkers");
		list.setAccessible(true);
		for (Object f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DaolanFragment) {
				list.set(f, held);
			}
		}
		// While the test holds the list's lock, the drawing thread blocks on its first add, which
		// leaves one marker on the map. A second drawing is then started.
		synchronized (held) {
			c.pause().resume();
			waitFor(() -> markers("spot").size() == 1);
			c.pause().resume(); // drawn again while the first drawing is under way
		}
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly ten markers once the lock is released: the interrupted drawing leaves no extra
		// markers beside the new drawing's markers.
		assertEquals(10, markers("spot").size());
	}
}
