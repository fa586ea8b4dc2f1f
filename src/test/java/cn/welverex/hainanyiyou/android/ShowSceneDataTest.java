/*
 * Loads the city data into the database, then picks a city in HainanCityList and waits for the
 * activity to finish, which marks the end of the pick's fetch. The first test decodes the last
 * stored scene row of the picked city and checks its contents. The second test makes the fetch
 * fail by sending requests to an unreachable proxy port, and expects a toast.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.welverex.hainanyiyou.android.activitiy.MainActivityTest;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.HttpUtils;

/** Root HainanCityList lists the stored cities; a pick stores its scenes, which ShowSceneData reads back. */
@RunWith(RobolectricTestRunner.class)
public class ShowSceneDataTest {

	@Test
	public void pickedCitysScenesAreReadBack() throws Exception {
		// Fills the city tables from the HAINAN_DATA reply, so the list has rows to pick.
		new SceneQuery(ZndlDbOpenHelper.getInstance().getWritableDatabase())
				.addHainanData(HttpUtils.http(Constants.HAINAN_DATA, null));
		HainanCityList activity = Robolectric.buildActivity(HainanCityList.class).setup().get();
		ListView cities = activity.findViewById(R.id.hainanList);
		assertEquals("三亚市", cities.getItemAtPosition(2));
		// Row 2 is 三亚市, as asserted just above.
		cities.performItemClick(cities.getChildAt(2), 2, 2);
		// The activity finishes once the pick's scenes are handled; polls for up to about ten
		// seconds.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// The pick stores this code in the Version preferences, and the same code is then used to
		// read the scenes back.
		assertEquals("460200", activity.getSharedPreferences("Version", 0).getString(Constants.CITY_CODE, null));
		List<Map<String, Object>> scenes = new ShowSceneData().getSceneDataList("460200");
		// The last scene row's scenename holds Base64-encoded JSON whose res object carries
		// scenics and explains.
		String scene = (String) scenes.get(scenes.size() - 1).get("scenename");
		JSONObject res = new JSONObject(new String(Base64.decode(scene, 0)))
				.getJSONObject("res");
		assertEquals("天涯海角", res.getJSONArray("scenics").getJSONObject(0).getString("Name"));
		assertTrue(res.getJSONArray("explains").length() > 0);
	}

	@Test
	public void aPickWhoseScenesCannotBeFetchedSaysSo() throws Exception {
		new SceneQuery(ZndlDbOpenHelper.getInstance().getWritableDatabase())
				.addHainanData(HttpUtils.http(Constants.HAINAN_DATA, null));
		HainanCityList activity = Robolectric.buildActivity(HainanCityList.class).setup().get();
		// unreachable() returns the previous proxy port, and finally puts it back so later tests
		// can reach the server again.
		String port = MainActivityTest.unreachable();
		try {
			((ListView) activity.findViewById(R.id.hainanList)).performItemClick(null, 0, 0);
			MainActivityTest.waitFor(activity::isFinishing);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("数据加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
