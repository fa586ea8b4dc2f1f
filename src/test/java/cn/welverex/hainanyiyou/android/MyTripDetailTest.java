/*
 * Drives the trip-detail screen under Robolectric against plans seeded by
 * MyTripNameListTest.addTwoPlans, which every test here calls first so that each one starts from
 * the same stored data. A plan is opened by tapping its row in a fresh name list. The visible rows
 * are then compared as one space-joined string of day dividers and spot names. Edits are made with
 * raw touch events and confirmed through dialogs read back from Robolectric's shadows. The plan is
 * reopened to prove that each change reached the database.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.welverex.hainanyiyou.android.activitiy.ZndlMainActivity;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.util.TripPlanUtils;

import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

/**
 * rows() and touch() read only laid-out children, so the child indexes used below rely on every
 * row of a seeded plan fitting on this tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MyTripDetailTest {

	/** Opens the plan at this row of the trip list. */
	private static ListView open(int row) {
		// A new name list is built on every call, so the detail opened afterwards shows what is
		// stored now and not an earlier activity's state.
		MyTripNameList names = MyTripNameListTest.open();
		shadowOf((ListView) names.findViewById(R.id.myTrip_list)).performItemClick(row);
		Intent intent = shadowOf(names).getNextStartedActivity();
		// The detail is started with the exact intent the list tried to launch, and visible()
		// attaches its window so rows get real sizes for touch().
		return Robolectric.buildActivity(MyTripDetail.class, intent).setup().visible().get().findViewById(R.id.dslvTripPlan);
	}

	/** Shown rows: the day of a divider, the spot of an item. */
	private static String rows(ListView list) {
		// Idles first so pending adapter changes and layout are applied before the children are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row holding textDate is a day divider; any other row is read as an item and must
			// hold textSpotName.
			TextView day = list.getChildAt(i).findViewById(R.id.textDate);
			s.append(day != null ? day.getText() : ((TextView) list.getChildAt(i).findViewById(R.id.textSpotName)).getText()).append(' ');
		}
		// trim drops the trailing space, and an empty list gives "".
		return s.toString().trim();
	}

	/** After 编辑, presses the view of a row and lets it go over another row. */
	private static void touch(ListView list, int row, int id, int to) {
		((View) list.getParent()).findViewById(R.id.edit_my_trip).performClick();
		// Idles so the list rebuilds its rows in edit mode before a child view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View v = list.getChildAt(row).findViewById(id);
		Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
		// Converts the pressed view's bounds into list coordinates, so the centre of r is the
		// press point.
		list.offsetDescendantRectToMyCoords(v, r);
		// Keeps the press point's offset within its row but moves it onto the target row. For
		// example, with a row top of 400, a press y of 430 and a target top of 100, y becomes 130.
		int y = list.getChildAt(to).getTop() + r.centerY() - list.getChildAt(row).getTop();
		long t = SystemClock.uptimeMillis();
		// Down, a single move and up all share one timestamp, so the drag jumps straight to y.
		// When row and to are the same, this is a plain tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), y, 0));
	}

	@Test
	public void showsEachPlansDaysAndItems() {
		MyTripNameListTest.addTwoPlans();
		ListView list = open(0);
		assertEquals("海口一日", ((TextView) list.getRootView().findViewById(R.id.textTitleTripPlan_txt)).getText());
		// The May 1 divider comes first with its two spots in the order they were added, then May
		// 2 with its one spot.
		assertEquals("2024年5月1日 骑楼老街 假日海滩 2024年5月2日 火山口公园", rows(list));
		// The second name row is my_trip_plan, whose only day is May 3.
		assertEquals("2024年5月3日 南山寺", rows(open(1)));
	}

	@Test
	public void theRecommandExtraStillShowsThePlan() {
		MyTripNameListTest.addTwoPlans();
		// Built straight from an intent, without the name list and without visible(), to show that
		// the recommand extra leaves the stored plan's rows unchanged.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTripDetail.class).putExtra("planId", 0)
				.putExtra("recommand", true);
		assertEquals("2024年5月1日 骑楼老街 假日海滩 2024年5月2日 火山口公园",
				rows(Robolectric.buildActivity(MyTripDetail.class, intent).setup().get().findViewById(R.id.dslvTripPlan)));
	}

	@Test
	public void dropAsksTheTimeAndDeletingADayAsksFirst() {
		MyTripNameListTest.addTwoPlans();
		ListView list = open(0);
		// Rows are 0 May 1, 1 骑楼老街, 2 假日海滩, 3 May 2, 4 火山口公园; the handle of row 4 is dragged onto
		// row 1.
		touch(list, 4, R.id.drag_handle, 1);
		// The drop opens a time picker for the moved item.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The moved spot leads May 1, and the May 2 divider stays even though it now has no items.
		assertEquals("2024年5月1日 火山口公园 骑楼老街 假日海滩 2024年5月2日", rows(list));
		// The picked time is shown on the moved row, now child 1.
		assertEquals("9:30", ((TextView) list.getChildAt(1).findViewById(R.id.textStartTime)).getText().toString());
		// A new activity shows the same order, so the move was stored. The later steps keep using
		// the first activity's list.
		assertEquals("2024年5月1日 火山口公园 骑楼老街 假日海滩 2024年5月2日", rows(open(0)));
		((View) list.getParent()).findViewById(R.id.edit_my_trip).performClick(); // 编辑完成, then a second drag
		// Rows are now 0 May 1, 1 火山口公园, 2 骑楼老街, 3 假日海滩, 4 May 2; 假日海滩 is dragged to the top.
		touch(list, 3, R.id.drag_handle, 1);
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2024年5月1日 假日海滩 火山口公园 骑楼老街 2024年5月2日", rows(list));
		// The new time sits on the newly moved row, and the earlier 9:30 stays with its own item,
		// now on row 2.
		assertEquals("8:15 9:30", ((TextView) list.getChildAt(1).findViewById(R.id.textStartTime)).getText() + " "
				+ ((TextView) list.getChildAt(2).findViewById(R.id.textStartTime)).getText());

		// Child 4 is the empty May 2 divider; its delete button asks before removing the day.
		list.getChildAt(4).findViewById(R.id.imgBtnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除2024年5月2日的所有游程？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2024年5月1日 假日海滩 火山口公园 骑楼老街", rows(list));
		// Deleting the May 1 divider removes the day along with all three of its items.
		list.getChildAt(0).findViewById(R.id.imgBtnDelete).performClick();
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除2024年5月1日的所有游程？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("", rows(list));
		assertEquals("", rows(open(0)));
		TripPlanDao dao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getReadableDatabase());
		// Reads the items of 海口一日 straight from the database, by the id looked up from its
		// still-stored name, to confirm none remain.
		assertEquals(0, TripPlanUtils.getTripPlanItemList(dao, String.valueOf(dao.getTripPlanIdByName("海口一日")), null).size());
	}

	/** Opens the plan menu from the title arrow and returns it. */
	private static AlertDialog menu(View anyView) {
		// The title arrow opens the plan menu, which is then the latest alert dialog.
		anyView.getRootView().findViewById(R.id.imgViewTitleUpOrDown).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void planMenuCreatesAPlanAndSwitchesToAnotherFromTheList() {
		MyTripNameListTest.addTwoPlans();
		ListView list = open(0);
		TextView title = list.getRootView().findViewById(R.id.textTitleTripPlan_txt);
		shadowOf(menu(list)).clickOnItem(2); // 创建新的游程计划
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("文昌一日");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new plan has no items and becomes the one shown.
		assertEquals("", rows(list));
		assertEquals("文昌一日", title.getText());

		AlertDialog menu = menu(list);
		// The menu's title is the name of the plan currently shown.
		assertEquals("文昌一日", shadowOf(menu).getTitle());
		shadowOf(menu).clickOnItem(3); // 查看其它游程计划
		AlertDialog plans = ShadowAlertDialog.getLatestAlertDialog();
		// Every stored plan name is listed, the new one last; picking row 0 switches back to 海口一日
		// with its rows.
		assertEquals("海口一日 my_trip_plan 文昌一日", String.join(" ", shadowOf(plans).getItems()));
		shadowOf(plans).clickOnItem(0);
		assertEquals("海口一日", title.getText());
		assertEquals("2024年5月1日 骑楼老街 假日海滩 2024年5月2日 火山口公园", rows(list));
		assertEquals("海口一日", shadowOf(menu(list)).getTitle());
	}

	@Test
	public void removingTheLastItemOfADayRemovesTheDay() {
		MyTripNameListTest.addTwoPlans();
		ListView list = open(0);
		// A tap on the remove view of row 4, 火山口公园, which is the only item of May 2.
		touch(list, 4, R.id.click_remove, 4);
		// With its last item gone, the May 2 divider disappears too, on screen and in storage.
		assertEquals("2024年5月1日 骑楼老街 假日海滩", rows(list));
		assertEquals("2024年5月1日 骑楼老街 假日海滩", rows(open(0)));
	}

	/** The route legs the map draws for the intent, each as the latitudes of its start and end marker. */
	private static String legs(Intent intent) {
		// Builds the map activity from the intent the detail started and reads its map view.
		MapView map = Robolectric.buildActivity(ZndlMainActivity.class, intent).setup().get().findViewById(R.id.bmapsView);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder s = new StringBuilder();
		for (Marker m : MapTaps.markers(map)) {
			String type = m.getExtraInfo().getString("type");
			// Only start and terminal markers are kept; any other marker type is skipped.
			if (type.equals("start") || type.equals("terminal")) {
				// A start appends its latitude and ">", a terminal its latitude and a space, so
				// one leg reads "20.05>20.03 ".
				s.append(m.getPosition().latitude).append(type.equals("start") ? ">" : " ");
			}
		}
		return s.toString().trim();
	}

	@Test
	public void showOnMapDrawsTheRouteOfThePlanAndOfADay() {
		MyTripNameListTest.addTwoPlans();
		// The id is read as a string because the intents carry it in the string extra plandid.
		String id = String.valueOf(new TripPlanDao(ZndlDbOpenHelper.getInstance().getReadableDatabase())
				.getTripPlanIdByName("海口一日"));
		ListView list = open(0);
		MyTripDetail detail = (MyTripDetail) list.getContext();
		detail.findViewById(R.id.btnShowAllInMap).performClick();
		Intent all = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZndlMainActivity.class.getName(), all.getComponent().getClassName());
		assertEquals(1001, all.getIntExtra("cmd", 0));
		assertEquals(id, all.getStringExtra("plandid"));
		// The whole plan draws two legs through the seeded latitudes, 20.05 to 20.03 and 20.03 to
		// 19.93, crossing from May 1 into May 2.
		assertEquals("20.05>20.03 20.03>19.93", legs(all));
		// Child 0 is the May 1 divider; its map button adds plandate and limits the route to that
		// day's single leg.
		list.getChildAt(0).findViewById(R.id.btnImgViewOnMap).performClick();
		Intent day = shadowOf(detail).getNextStartedActivity();
		assertEquals(1001, day.getIntExtra("cmd", 0));
		assertEquals(id, day.getStringExtra("plandid"));
		assertEquals("2024年5月1日", day.getStringExtra("plandate"));
		assertEquals("20.05>20.03", legs(day));
	}
}
