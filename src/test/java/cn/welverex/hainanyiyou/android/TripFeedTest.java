package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welverex.hainanyiyou.android.util.Constants;

/** The recommended-trips page calls smartxjy.showSchedule(id): the trip is fetched and listed. */
@RunWith(RobolectricTestRunner.class)
public class TripFeedTest {

	private static void showSchedule(Class<? extends Activity> screen, String id, String name, String firstDay,
			String firstSpot) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("recommand", true);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		WebView web = activity.findViewById(R.id.web_view);
		assertEquals(Constants.ROUTE_URL, shadowOf(web).getLastLoadedUrl());
		Object js = shadowOf(web).getJavascriptInterface("smartxjy");
		for (Method m : js.getClass().getDeclaredMethods()) {
			assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
		}
		js.getClass().getMethod("showSchedule", String.class).invoke(js, id);
		TextView title = activity.findViewById(R.id.textTitleTripPlan);
		for (int i = 0; i < 100 && !name.equals(title.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(name, title.getText().toString());
		ListView list = activity.findViewById(R.id.dslvTripPlan);
		assertEquals(firstDay, ((TextView) list.getChildAt(0).findViewById(R.id.textDate)).getText().toString());
		assertEquals(firstSpot, ((TextView) list.getChildAt(1).findViewById(R.id.textSpotName)).getText().toString());
	}

	@Test
	public void recommendTripListsTheChosenTrip() throws Exception {
		showSchedule(RecommendTrip.class, "101", "海口文化一日游", "2024年5月1日", "骑楼老街");
	}

	@Test
	public void tripPlanRecommendTabListsTheChosenTrip() throws Exception {
		showSchedule(ZndlTripPlanActivity.class, "102", "三亚两日游", "2024年5月2日", "天涯海角");
	}
}
