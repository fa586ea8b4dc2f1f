/*
 * Tests the nearby results screen, either fed by the map's nearby popup (a category button or a
 * typed keyword) or built directly from an empty list. The screen shows one fragment in
 * layoutPoiResult and swaps it between a list and a map with the title's mode button, so shown()
 * is looked up again after every switch. The tests check which places are listed and in what
 * order, the navigation intent from a map marker, and the label shown when there are no results.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.ZndlPoiInfo;

@RunWith(RobolectricTestRunner.class)
public class ZndlPoiResultActivityTest {

	/** The map's "nearby" button, then a category or typed keyword around the device (Haikou west coast). */
	static ZndlPoiResultActivity nearby(int button, String keyword) {
		// Lets the position work finish first; the searches run around the device, on the Haikou
		// west coast.
		shadowOf(Looper.getMainLooper()).idle();
		ZndlMainActivity map = Robolectric.buildActivity(ZndlMainActivity.class).setup().get();
		map.findViewById(R.id.btnTitleSearchNearBy).performClick();
		// The nearby button opens a popup window, and its content view holds the keyword box and
		// the buttons.
		View popup = shadowOf(map.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.searchConditionFromMain)).setText(keyword);
		popup.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The search starts the results screen, and that intent is replayed into a real instance.
		Intent result = shadowOf(map).getNextStartedActivity();
		ZndlPoiResultActivity activity = Robolectric.buildActivity(ZndlPoiResultActivity.class, result).setup().get();
		// The fragment's content is filled after a main-looper pass, so idling here comes before
		// any lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static View shown(ZndlPoiResultActivity result) {
		// Whatever fragment the mode button last put in place: the list or the map.
		return result.getSupportFragmentManager().findFragmentById(R.id.layoutPoiResult).getView();
	}

	@Test
	public void categoryListsNearbyPlacesThenTheMapTabNavigatesToOne() {
		ZndlPoiResultActivity result = nearby(R.id.btnHotel, "");
		ListView list = shown(result).findViewById(R.id.listPoi);
		// The hotel category finds a single place near the device.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("西海岸假日酒店", ((TextView) row.findViewById(R.id.textPoiName)).getText().toString());
		assertEquals("海口市秀英区滨海大道182号", ((TextView) row.findViewById(R.id.textPoiAddress)).getText().toString());

		// The mode button replaces the list fragment with a map fragment holding one marker for
		// each result.
		result.findViewById(R.id.btnTitleShowMode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = shown(result).findViewById(R.id.bmapsView);
		assertEquals(1, MapTaps.markers(map).size());
		MapTaps.tap(map, MapTaps.markers(map).get(0));
		assertEquals("西海岸假日酒店", ((TextView) map.findViewById(R.id.textPoiName)).getText().toString());
		map.findViewById(R.id.btnNavigate).performClick();
		Intent nav = shadowOf(result).getNextStartedActivity();
		// daddr is the hotel's position and saddr is the device position, in "lat,lon" form.
		assertEquals("20.0418,110.1958", nav.getStringExtra("daddr"));
		assertEquals("西海岸假日酒店", nav.getStringExtra("end_name"));
		assertEquals("20.044,110.199", nav.getStringExtra("saddr"));
	}

	@Test
	public void typedKeywordListsEveryMatchNearestFirst() {
		ZndlPoiResultActivity result = nearby(R.id.imgBtnDoSearchFromMain, "海岸");
		ListView list = shown(result).findViewById(R.id.listPoi);
		// Five places match the keyword; they are sorted by distance, so the hotel comes first and
		// the health centre last.
		assertEquals(5, list.getCount());
		assertEquals("西海岸假日酒店", ((ZndlPoiInfo) list.getItemAtPosition(0)).name);
		assertEquals("西海岸社区卫生服务中心", ((ZndlPoiInfo) list.getItemAtPosition(4)).name);
	}

	static int emptyLabels(View root) {
		// Counts the views whose text matches the empty-result label, searching the whole tree
		// under root.
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, "无符合条件的结果", View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	@Test
	public void emptyResultSaysSoInItsListAndItsMapOpens() {
		// Built directly with an empty list, skipping the map, to reach the no-results case.
		ZndlPoiResultActivity result = Robolectric.buildActivity(ZndlPoiResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZndlPoiResultActivity.class)
						.putExtra("poilist", new ArrayList<ZndlPoiInfo>())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty list shows the label exactly once.
		assertEquals(1, emptyLabels(shown(result)));
		result.findViewById(R.id.btnTitleShowMode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MapTaps.markers((MapView) shown(result).findViewById(R.id.bmapsView)).size());
		// Searching the whole window after the switch shows the label went with the list and was
		// not left over the map.
		assertEquals(0, emptyLabels(result.getWindow().getDecorView()));
	}
}
