/*
 * Seeds the trip-plan tables the way the app itself does: through TripPlanManager's add dialog,
 * then a rename through TripPlanDao. The tests check the list of plan names, its hint when no plan
 * is stored, and the intent a row starts. clear, addTwoPlans and open are shared with
 * MyTripDetailTest and TripFeedTest, whose assertions rest on the names, dates and latitudes
 * seeded here.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripName;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.navi.TripPlanManager;

@RunWith(RobolectricTestRunner.class)
public class MyTripNameListTest {

	/** Adds a spot as the map's "add to trip" does: TripPlanManager's dialog, a day of May 2024, 确定. */
	static void add(Activity host, String spot, double latitude, int day) {
		// The longitude is fixed; only the latitude varies, and MyTripDetailTest reads it back
		// from the map markers.
		new TripPlanManager(host).addTripPlan(spot, latitude, 110.3);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2024, 4, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the work posted by the confirm finishes before the next add or read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The database outlives a test: each starts with no plans. */
	static void clear() {
		SQLiteDatabase db = ZndlDbOpenHelper.getInstance().getWritableDatabase();
		// Empties the name, date and item tables, so no plan from an earlier test remains.
		for (String table : new String[] { "name", "date", "item" }) {
			db.delete("zndl_tb_trip_plan_" + table, null, null);
		}
	}

	/** Plan 海口一日 (May 1: 2 spots, May 2: 1), renamed as the list's rename stores it; then my_trip_plan (May 3: 1). */
	static void addTwoPlans() {
		clear();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// These three adds land in the default plan, which the rename below finds by the name
		// my_trip_plan.
		add(host, "骑楼老街", 20.05, 1);
		add(host, "假日海滩", 20.03, 1);
		add(host, "火山口公园", 19.93, 2);
		ZndlTripName name = new ZndlTripName();
		name.tripPlanName = "海口一日";
		TripPlanDao dao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getWritableDatabase());
		// Once the default plan is renamed, the next add creates a new plan named my_trip_plan,
		// which gives two plans in all.
		dao.gophyUpdateTripPlanNameById(dao.getTripPlanIdByName("my_trip_plan"), name);
		add(host, "南山寺", 18.3, 3);
	}

	/** The list as FreeWalker's "my trip" opens it. */
	static MyTripNameList open() {
		// Flag 2 is passed on to the detail intent, as listsStoredPlansAndOpensOne checks.
		return Robolectric.buildActivity(MyTripNameList.class, new Intent().putExtra("flag", 2)).setup().visible().get();
	}

	@Test
	public void listsStoredPlansAndOpensOne() {
		addTwoPlans();
		MyTripNameList list = open();
		ListView lv = list.findViewById(R.id.myTrip_list);
		assertEquals(2, lv.getCount());
		assertEquals("海口一日", ((TextView) lv.getChildAt(0).findViewById(R.id.provinceName)).getText());
		assertEquals("my_trip_plan", ((TextView) lv.getChildAt(1).findViewById(R.id.provinceName)).getText());
		// The empty-list hint is hidden while plans exist.
		assertEquals(View.GONE, list.findViewById(R.id.textHintNameList).getVisibility());
		shadowOf(lv).performItemClick(1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MyTripDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("flag", 0));
		// The second row starts the detail with planId 1 and the row's name.
		assertEquals(1, detail.getIntExtra("planId", -1));
		assertEquals("my_trip_plan", detail.getStringExtra("planName"));
	}

	@Test
	public void noPlansShowsTheHint() {
		clear();
		MyTripNameList list = open();
		assertEquals(0, ((ListView) list.findViewById(R.id.myTrip_list)).getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.textHintNameList).getVisibility());
		// With no plans, the add button is hidden as well as the hint being shown.
		assertEquals(View.GONE, list.findViewById(R.id.add_my_trip).getVisibility());
	}
}
