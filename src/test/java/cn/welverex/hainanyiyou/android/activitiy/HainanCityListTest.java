/*
 * Tests the city list. The first test runs the whole path. The home screen fills the city table,
 * and the map screen opens the list, whose rows and search filter are checked. Picking 三亚市 stores
 * it in "Version", writes its scene file and shows a toast, and after the map screen resumes it
 * shows that city and its spot markers. The second test sends a pick through an unreachable proxy
 * and expects the failure toast.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.db.DbOpenHelper;
import cn.welverex.hainanyiyou.android.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class HainanCityListTest {

	@Test
	public void cityPickedFromTheHomeScreensListIsStoredFetchedAndShownOnTheMap() throws Exception {
		// Building the home screen starts the download that fills the city table. The wait below
		// holds until rows exist.
		Robolectric.buildActivity(MainActivity.class).setup();
		ZndlMainActivityTest.waitFor(() -> DatabaseUtils.queryNumEntries(
				DbOpenHelper.getInstance().getReadableDatabase(), "zndl_tb_hainan_data") > 0);
		ActivityController<ZndlMainActivity> map = Robolectric.buildActivity(ZndlMainActivity.class).setup();
		map.get().findViewById(R.id.btnTitleCity).performClick();
		// Builds the list from the intent that the map screen's city button started.
		HainanCityList list = Robolectric.buildActivity(HainanCityList.class,
				shadowOf(map.get()).getNextStartedActivity()).setup().get();
		ListView rows = list.findViewById(R.id.hainanList);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(rows.getItemAtPosition(i));
		}
		// The province comes first, then the three cities.
		assertEquals(List.of("海南省", "海口市", "三亚市", "琼海市"), names);

		AutoCompleteTextView search = list.findViewById(R.id.autoCompleteSearchCity);
		search.setText("亚");
		// Filtering runs asynchronously, so the test polls until only one match remains.
		ZndlMainActivityTest.waitFor(() -> search.getAdapter().getCount() == 1);
		assertEquals("三亚市", search.getAdapter().getItem(0));
		search.showDropDown();
		ListView dropDown = shadowOf(list.getApplication()).getLatestListPopupWindow().getListView();
		// Clicks row 0 of the popup with a view taken from its adapter. Picking a city closes the
		// list, which the next line waits for.
		dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
		ZndlMainActivityTest.waitFor(list::isFinishing);
		SharedPreferences version = list.getSharedPreferences("Version", 0);
		// Joins the four stored values with "|". The latitude and longitude have six decimals.
		assertEquals("460200|三亚市|18.258000|109.518000", version.getString("city_code", "") + "|"
				+ version.getString("city_name", "") + "|" + version.getString("city_lati", "") + "|"
				+ version.getString("city_long", ""));
		// The scenes for the picked city code are written to a file.
		assertTrue(FileUtils.SDCardFileExists("ZNDL/scene/scene_460200"));
		assertEquals("景点数据已加载完成,请进入导览界面查看...", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming makes the map screen take up the stored city.
		map.pause().resume();
		assertEquals("三亚市", ((TextView) map.get().findViewById(R.id.btnTitleCity)).getText().toString());
		List<String> spots = new ArrayList<String>();
		// Each marker carries the spot name in its extra bundle.
		for (Marker m : MapTaps.markers((MapView) map.get().findViewById(R.id.bmapsView))) {
			spots.add(m.getExtraInfo().getString("name"));
		}
		assertEquals(List.of("天涯海角", "南山文化旅游区", "亚龙湾", "鹿回头"), spots);
	}

	@Test
	public void aPickWhoseScenesCannotBeFetchedSaysSo() throws Exception {
		// Row 0 is clicked with no view; the pick must still finish the screen.
		HainanCityList list = Robolectric.buildActivity(HainanCityList.class).setup().get();
		// Keeps the previous port so that the finally block can put it back.
		String port = MainActivityTest.unreachable();
		try {
			((ListView) list.findViewById(R.id.hainanList)).performItemClick(null, 0, 0);
			ZndlMainActivityTest.waitFor(list::isFinishing);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("数据加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
