/*
 * Tests the scenic map screen against the province's sample data. map() opens the screen, picks a
 * city through the city list and then resumes the screen so the spots are drawn. The tests then
 * tap markers or search, and follow the buttons in the spot popup to the detail page, navigation,
 * listening points and the trip plan. The audio guide tests set the position through system
 * properties, start the service the map asked for, and read what SoundPlayer is playing. waitFor
 * polls the main looper for results that come back from background work.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.MztLocation;
import cn.welverex.hainanyiyou.android.android.data.ZndlPoiInfo;
import cn.welverex.hainanyiyou.android.db.DbOpenHelper;
import cn.welverex.hainanyiyou.android.service.SmartService;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;

/** The scenic map on the province's data (three cities, ten spots), chosen in the city list. */
@RunWith(RobolectricTestRunner.class)
public class ZndlMainActivityTest {

	/**
	 * Base of the streamed audio urls; each file sits under its city-code folder, for example
	 * 460100/460100002002.mp3.
	 */
	static final String MEDIA = "http://www.travel-media.example/mp3/";

	/**
	 * Checks the condition, then idles the main looper and sleeps 50 ms, at most 200 times (about
	 * 10 s); the final assert fails the test if the condition never became true.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/** Once the device has its position, opens the map and picks the city in the list its city button opens. */
	static ActivityController<ZndlMainActivity> map(String city) throws Exception {
		// Lets pending main-thread work finish before the screen is built, so the device position
		// is already known.
		shadowOf(Looper.getMainLooper()).idle();
		// Mounted storage lets the screen write and read the cached photo and audio files under
		// ZNDL.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Bad image bytes then fail to decode instead of yielding a dummy bitmap, so the 160-pixel
		// photo check is meaningful.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Every media source reports 30000 ms, so the player can prepare any stream or file url.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		ActivityController<ZndlMainActivity> map = Robolectric.buildActivity(ZndlMainActivity.class).setup();
		map.get().findViewById(R.id.btnTitleCity).performClick();
		// The city list is built from the intent the city button started, just as the real flow
		// does.
		HainanCityList list = Robolectric.buildActivity(HainanCityList.class,
				shadowOf(map.get()).getNextStartedActivity()).setup().get();
		ListView rows = list.findViewById(R.id.hainanList);
		// Only an exact row match is clicked; if the city is missing, nothing is clicked and
		// waitFor below times out.
		for (int i = 0; i < rows.getCount(); i++) {
			if (city.equals(rows.getItemAtPosition(i))) {
				rows.performItemClick(null, i, i);
				break;
			}
		}
		// The list finishes once a city is picked, so waiting for that means the choice has been
		// delivered.
		waitFor(list::isFinishing);
		// Pausing and resuming makes the map read the picked city and redraw its spots.
		return map.pause().resume();
	}

	static Marker marker(MapView map, String name) {
		for (Marker m : MapTaps.markers(map)) {
			// Markers are matched by the "name" in their extra info, not by their title.
			if (name.equals(m.getExtraInfo().getString("name"))) {
				return m;
			}
		}
		throw new AssertionError("no marker " + name);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static DataSource playing(Context context) {
		// SoundPlayer shares one player per context; its data source tells which stream or file is
		// playing.
		return shadowOf(SoundPlayer.getPlayer(context)).getDataSource();
	}

	@Test
	public void spotsAreMarkedAndFoundByName() throws Exception {
		ZndlMainActivity map = map("海南省").get();
		MapView mv = map.findViewById(R.id.bmapsView);
		// One marker for each of the province's ten spots.
		assertEquals(10, MapTaps.markers(mv).size());
		assertEquals("海南省", ((TextView) map.findViewById(R.id.btnTitleCity)).getText().toString());
		map.findViewById(R.id.btnTitleShowPois).performClick();
		TextView search = map.findViewById(R.id.autoCompleteTextSearchCondition);
		search.setText("亚龙湾");
		// The search jumps to the matching spot, opens its popup and centres the map on its
		// latitude.
		map.findViewById(R.id.imgBtnSearchSecene).performClick();
		assertEquals("亚龙湾", text(mv, R.id.textSpotName));
		assertEquals("海滨度假", text(mv, R.id.textSpotType));
		assertEquals(18.233, mv.getMap().getMapStatus().target.latitude, 1e-4);
		search.setText("蜈支洲岛");
		map.findViewById(R.id.imgBtnSearchSecene).performClick();
		// 蜈支洲岛 is not among the ten spots, so the search reports that nothing was found.
		assertEquals("没有找到该景点", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedSpotShowsDetailsPhotoAndPageWhichLeadsBack() throws Exception {
		ZndlMainActivity map = map("海南省").get();
		MapView mv = map.findViewById(R.id.bmapsView);
		MapTaps.tap(mv, marker(mv, "天涯海角"));
		assertEquals("天涯海角", text(mv, R.id.textSpotName));
		assertEquals("81元", text(mv, R.id.textTicketPrice));
		assertEquals("0898-88910201", text(mv, R.id.textSpotPhone));
		ImageView photo = mv.findViewById(R.id.imageSpot);
		// The photo loads in the background; a 160-pixel-wide bitmap means it was fetched, decoded
		// and set.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 160);
		// The photo is cached under its spot code, the same id the detail url below uses.
		assertTrue(FileUtils.SDCardFileExists("ZNDL/spots/460200001.jpg"));

		mv.findViewById(R.id.btnDetails).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals("景点详情", detail.getStringExtra("title"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, detail).setup().get();
		WebView web = page.findViewById(R.id.view_product_show);
		// The detail page url is built from the spot code with type=scene.
		assertEquals("http://203.0.113.10:8083/m/basic_detail_main.php?type=scene&id=460200001",
				shadowOf(web).getLastLoadedUrl());
		((WebActivity.JsInterface) shadowOf(web).getJavascriptInterface("smartxjy")).backToMap("18.296", "109.36", "天涯海角");
		map = Robolectric.buildActivity(ZndlMainActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		mv = map.findViewById(R.id.bmapsView);
		assertEquals("天涯海角", text(mv, R.id.textSpotName));
		assertEquals(18.296, mv.getMap().getMapStatus().target.latitude, 1e-4);
	}

	@Test
	public void driveThereHandsStartAndSpotToNavigation() throws Exception {
		ZndlMainActivity map = map("海南省").get();
		MapView mv = map.findViewById(R.id.bmapsView);
		MapTaps.tap(mv, marker(mv, "骑楼老街"));
		mv.findViewById(R.id.btnDriving).performClick();
		Intent nav = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		// The geo uri carries the spot's position, while saddr is the device position, the same
		// one ZndlPoiResultActivityTest expects.
		assertTrue(nav.getDataString().startsWith("geo:20.05"));
		assertEquals("20.044,110.199", nav.getStringExtra("saddr"));
		assertEquals("骑楼老街", nav.getStringExtra("end_name"));
	}

	@Test
	public void listeningPointPlaysItsStreamOrTheDownloadedFile() throws Exception {
		ActivityController<ZndlMainActivity> controller = map("海南省");
		ZndlMainActivity map = controller.get();
		MapView mv = map.findViewById(R.id.bmapsView);
		MapTaps.tap(mv, marker(mv, "骑楼老街"));
		mv.findViewById(R.id.btnDrawVoicingPoints).performClick();
		// The count after drawing the listening points is noted here so it can be compared after
		// the resume.
		assertEquals(12, MapTaps.markers(mv).size());
		controller.pause().resume(); // back on the map, its spots are drawn anew
		MapTaps.tap(mv, marker(mv, "骑楼老街"));
		mv.findViewById(R.id.btnDrawVoicingPoints).performClick();
		// The same count after a second draw shows the spots are drawn anew rather than added on
		// top.
		assertEquals(12, MapTaps.markers(mv).size());
		Marker point = marker(mv, "天后宫");
		// The title ends with the point's code, which is also the mp3 file name at 299.
		assertTrue(point.getTitle(), point.getTitle().endsWith("_460100002002"));
		MapTaps.tap(mv, point);
		assertEquals("天后宫", text(mv, R.id.textSubSpotName));
		map.findViewById(R.id.btnPlayMultiMedia).performClick();
		View bar = map.findViewById(R.id.playBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("天后宫", text(bar, R.id.title));
		// With no downloaded file, the stream under the city folder is played.
		assertEquals(DataSource.toDataSource(map, Uri.parse(MEDIA + "460100/460100002002.mp3")), playing(map));
		assertEquals(SoundPlayer.PlayerState.PLAYING, SoundPlayer.getPlayer(map).getState());

		// Once a file exists under ZNDL/download with the point's code, a replay uses that file
		// instead of the stream.
		FileUtils.writeSDCardFile("ZNDL/download/460100002002.mp3", new byte[144], 144);
		MapTaps.tap(mv, point);
		map.findViewById(R.id.btnPlayMultiMedia).performClick();
		assertEquals(DataSource.toDataSource(FileUtils.getSDCardRootAbsolutePath() + "/ZNDL/download/460100002002.mp3"),
				playing(map));
	}

	@Test
	public void audioGuideAnnouncesTheListeningPointWhereTheUserStands() throws Exception {
		// These properties set the stubbed device position, next to 五公祠; they are cleared in
		// finally so the other tests keep the default position.
		System.setProperty("stub.location.latitude", "20.0195");
		System.setProperty("stub.location.longitude", "110.3619");
		try {
			ZndlMainActivity map = map("海南省").get();
			// The map started the service; creating it from that intent lets it send the guiding
			// news the map listens for.
			Robolectric.buildService(SmartService.class, shadowOf(map).getNextStartedService()).create();
			map.findViewById(R.id.btnAudio).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The first press switches the guide on and stores that in the "trip" preferences.
			assertTrue(map.getSharedPreferences("trip", 0).getBoolean("guide_state", false));
			View bar = map.findViewById(R.id.playBar);
			assertEquals("五公祠正殿", text(bar, R.id.title));
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertEquals(DataSource.toDataSource(map, Uri.parse(MEDIA + "460100/460100001001.mp3")), playing(map));
			MapView mv = map.findViewById(R.id.bmapsView);
			// Guiding zooms the map to level 14 and draws the spot's listening points, each tagged
			// with its parent spot's code.
			assertEquals(14f, mv.getMap().getMapStatus().zoom, 0);
			assertEquals("001", marker(mv, "浮粟泉").getExtraInfo().getString("parentSpotCode"));

			// A second press turns guiding off, clears the flag and plays the nonNav prompt from
			// the spots folder.
			map.findViewById(R.id.btnAudio).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(map.getSharedPreferences("trip", 0).getBoolean("guide_state", true));
			assertEquals(DataSource.toDataSource(FileUtils.getSDCardRootAbsolutePath() + "/ZNDL/spots/nonNav.mp3"),
					playing(map));
		} finally {
			System.clearProperty("stub.location.latitude");
			System.clearProperty("stub.location.longitude");
		}
	}

	@Test
	public void audioGuideAtASpotWithoutListeningPointsPlaysOnlyItsPrompt() throws Exception {
		// 红色娘子军纪念园 is served with no listening points
		System.setProperty("stub.location.latitude", "19.2380");
		System.setProperty("stub.location.longitude", "110.4560");
		try {
			ZndlMainActivity map = map("海南省").get();
			Robolectric.buildService(SmartService.class, shadowOf(map).getNextStartedService()).create();
			map.findViewById(R.id.btnAudio).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Without listening points, guiding plays only the nav prompt and no point's audio.
			assertEquals(DataSource.toDataSource(FileUtils.getSDCardRootAbsolutePath() + "/ZNDL/spots/nav.mp3"),
					playing(map));
		} finally {
			System.clearProperty("stub.location.latitude");
			System.clearProperty("stub.location.longitude");
		}
	}

	@Test
	public void typedNearbySearchOpensItsResultsAfterAnEarlierSearch() {
		shadowOf(Looper.getMainLooper()).idle();
		ZndlMainActivity map = Robolectric.buildActivity(ZndlMainActivity.class).setup().get();
		// Two searches on the same screen, one after the other: the second must also open a result
		// list, so the first must leave nothing behind that blocks it.
		for (String keyword : new String[] {"海岸", "银行"}) {
			map.findViewById(R.id.btnTitleSearchNearBy).performClick();
			View popup = shadowOf(map.getApplication()).getLatestPopupWindow().getContentView();
			((EditText) popup.findViewById(R.id.searchConditionFromMain)).setText(keyword);
			popup.findViewById(R.id.imgBtnDoSearchFromMain).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The results reach the next screen as the serializable "poilist" extra; its first
			// entry must contain the keyword.
			List<?> found = (List<?>) shadowOf(map).getNextStartedActivity().getSerializableExtra("poilist");
			assertTrue(((ZndlPoiInfo) found.get(0)).name.contains(keyword));
		}
	}

	@Test
	public void typedSearchOnTheNearbyScreenLooksInTheCityOfThePosition() {
		shadowOf(Looper.getMainLooper()).idle();
		// The "show" extra opens the nearby screen straight away, and it has its own search box.
		ZndlMainActivity map = Robolectric.buildActivity(ZndlMainActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("show", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) map.findViewById(R.id.searchConditionFromTest)).setText("海岸");
		map.findViewById(R.id.imgBtnDoSearchFromTest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<?> found = (List<?>) shadowOf(map).getNextStartedActivity().getSerializableExtra("poilist");
		// The typed search looks in the city of the device position, so the first result's address
		// starts with 海口市.
		assertTrue(((ZndlPoiInfo) found.get(0)).address.startsWith("海口市"));
	}

	@Test
	public void serviceNewsHaveOneReceiverAfterResumesWhichStillTakesThem() {
		shadowOf(Looper.getMainLooper()).idle();
		// After two pause/resume cycles, exactly one receiver for the guiding action must be
		// registered, so resuming does not stack receivers.
		ZndlMainActivity map = Robolectric.buildActivity(ZndlMainActivity.class).setup().pause().resume()
				.pause().resume().get();
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(map.getApplication()).getRegisteredReceivers()) {
			receivers += w.getIntentFilter().hasAction("cn.welverex.minzutong.notify.START_GUIDING_SCENIC") ? 1 : 0;
		}
		assertEquals(1, receivers);
		// A location update carries MztLocation under its class name, and the map moves its
		// own-position dot to it.
		map.sendBroadcast(new Intent("com.smart.xjy.notify.UPDATE_LOCATION")
				.putExtra(MztLocation.class.getName(), new MztLocation(19.5, 109.5)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(19.5, MapTaps.myLocation((MapView) map.findViewById(R.id.bmapsView)).latitude, 0);
	}

	@Test
	public void addToTripStoresTheSpotInTheDefaultPlanOnThePickedDateAndTime() throws Exception {
		ZndlMainActivity map = map("海南省").get();
		MapView mv = map.findViewById(R.id.bmapsView);
		MapTaps.tap(mv, marker(mv, "骑楼老街"));
		mv.findViewById(R.id.btnPutInTripPlan).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2025, 4, 1);
		TimePicker time = dialog.findViewById(R.id.timePicker);
		time.setCurrentHour(9);
		time.setCurrentMinute(5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已加入行程", ShadowToast.getTextOfLatestToast());
		// Joins each item to its plan's name and date, keeping the default plan on that date; the
		// last row is the spot that was just added.
		try (Cursor c = DbOpenHelper.getInstance().getReadableDatabase().rawQuery(
				"select spot_name, start_time from zndl_tb_trip_plan_item i"
						+ " join zndl_tb_trip_plan_name n on n._id = i.trip_plan_id join zndl_tb_trip_plan_date d"
						+ " on d.trip_plan_id = n._id and d.trip_plan_date = i.trip_plan_date"
						+ " where trip_plan_name = 'my_trip_plan' and i.trip_plan_date = '2025年5月1日'", null)) {
			assertTrue(c.moveToLast());
			// The time is stored without zero-padding the hour, as 9:05.
			assertEquals("骑楼老街|9:05", c.getString(0) + "|" + c.getString(1));
		}
	}
}
