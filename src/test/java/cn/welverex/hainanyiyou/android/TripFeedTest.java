/*
 * Checks the recommended-trip screens, which load a route page in a WebView and list a trip once
 * the page calls showSchedule on the smartxjy bridge. showSchedule makes that call by reflection
 * and waits for the title to change. fetch runs the same download through TripPlanDataHelper
 * directly, so tests can add rows or a same-named plan to the store between fetches.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.welverex.hainanyiyou.android.activitiy.MainActivityTest;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDataHelper;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripPlan;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.TripPlanUtils;

/** The recommended-trips page calls smartxjy.showSchedule(id): the trip is fetched and listed. */
@RunWith(RobolectricTestRunner.class)
public class TripFeedTest {

	private static ListView showSchedule(Class<? extends Activity> screen, String id, String name, String firstDay,
			String firstSpot) throws Exception {
		// The recommand extra opens the screen on its route page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("recommand", true);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		WebView web = activity.findViewById(R.id.web_view);
		assertEquals(Constants.ROUTE_URL, shadowOf(web).getLastLoadedUrl());
		Object js = shadowOf(web).getJavascriptInterface("smartxjy");
		// Each method declared on the bridge object must carry @JavascriptInterface; a failure
		// names the method.
		for (Method m : js.getClass().getDeclaredMethods()) {
			assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
		}
		js.getClass().getMethod("showSchedule", String.class).invoke(js, id);
		TextView title = activity.findViewById(R.id.textTitleTripPlan);
		// Polls up to about ten seconds for the fetched trip's name to reach the title.
		for (int i = 0; i < 100 && !name.equals(title.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(name, title.getText().toString());
		ListView list = activity.findViewById(R.id.dslvTripPlan);
		// Row 0 is the first day's divider and row 1 its first spot.
		assertEquals(firstDay, ((TextView) list.getChildAt(0).findViewById(R.id.textDate)).getText().toString());
		assertEquals(firstSpot, ((TextView) list.getChildAt(1).findViewById(R.id.textSpotName)).getText().toString());
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Fetches a trip as showSchedule does, and waits until it is stored. */
	private static void fetch(TripPlanDao dao, String id) throws Exception {
		// A one-element array, so the anonymous listener can set the flag the wait reads.
		final boolean[] ready = { false };
		TripPlanDataHelper helper = new TripPlanDataHelper(dao);
		helper.setOnTripDataReadyListener(new TripPlanDataHelper.OnTripDataReadyListener() {
			@Override
			public void onTripDataReady(String tripId) {
				ready[0] = true;
			}
		});
		helper.getTripById(id);
		MainActivityTest.waitFor(() -> ready[0]);
	}

	@Test
	public void recommendTripListsTheChosenTrip() throws Exception {
		showSchedule(RecommendTrip.class, "101", "海口文化一日游", "2024年5月1日", "骑楼老街");
	}

	@Test
	public void eachStartTimeTapChangesItsOwnItem() throws Exception {
		ListView list = showSchedule(RecommendTrip.class, "101", "海口文化一日游", "2024年5月1日", "骑楼老街");
		// Each entry is a row, an hour and a minute.
		int[][] times = { { 1, 10, 0 }, { 2, 14, 15 } };
		for (int[] t : times) {
			list.getChildAt(t[0]).findViewById(R.id.textStartTime).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(t[1], t[2]);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idles after each pick so the row is redrawn before the next tap.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Each row shows its own picked time, and neither overwrote the other.
		assertEquals("10:00 14:15", text(list.getChildAt(1), R.id.textStartTime) + " "
				+ text(list.getChildAt(2), R.id.textStartTime));
	}

	@Test
	public void aRowWithoutTitleShowsNoContentOfAnotherItem() throws Exception {
		MyTripNameListTest.clear();
		TripPlanDao dao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getWritableDatabase());
		fetch(dao, "102");
		String[] places = { "大东海", "椰梦长廊" };
		// Adds two titled-less items on the trip's last day, with priorities 9 and 10, after the
		// fetched items.
		for (int i = 0; i < places.length; i++) { // as the place search adds them: a name, no title
			ZndlTripPlan place = new ZndlTripPlan();
			place.date = "2024年5月3日";
			place.spotName = places[i];
			place.startTime = "18:30";
			place.priority = 9 + i;
			dao.addTripPlanItem(102, place);
		}
		ListView list = showSchedule(RecommendTrip.class, "102", "三亚两日游", "2024年5月2日", "天涯海角");
		// Ten scrolls of 100 px move rows off the top, so their views are reused for rows below.
		for (int i = 0; i < 10; i++) { // scrolled down, rows that leave the top come back below
			list.scrollListBy(100);
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("椰梦长廊", text(last, R.id.textSpotName));
		// The last row's content stays empty rather than showing text from the item its view held
		// before.
		assertEquals("", text(last, R.id.textSpotContent));
	}

	@Test
	public void anUpdatedTripReplacesOnlyItsOwnPlanAndGetsItsSpotsPlaces() throws Exception {
		MyTripNameListTest.clear();
		TripPlanDao dao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getWritableDatabase());
		fetch(dao, "101");
		dao.addTripPlanName("海口文化一日游"); // the user's own plan of the same name
		fetch(dao, "101"); // served again with update="true"
		Cursor plans = dao.queryTripPlanByName("海口文化一日游");
		// Both plans of that name remain, so the update kept the user's own plan.
		assertEquals(2, plans.getCount());
		plans.close();
		ArrayList<ZndlTripPlan> items = TripPlanUtils.getTripPlanItemList(dao, "101", null);
		// The refetch replaced the trip's items instead of adding to them, leaving three.
		assertEquals(3, items.size());
		assertEquals(20.053, items.get(0).latitude, 1e-6); // from the spots' KML, whose Document has a name
	}

	@Test
	public void tripPlanRecommendTabListsTheChosenTrip() throws Exception {
		// The same fetch and listing path, reached through ZndlTripPlanActivity.
		showSchedule(ZndlTripPlanActivity.class, "102", "三亚两日游", "2024年5月2日", "天涯海角");
	}
}
