/*
 * Tests where each menu of the free-walk screen leads and what extras it passes. The click helper
 * builds a fresh screen, clicks one view and returns the intent it started; other screens' tests
 * reuse it. The scene-list test layers stored preferences one at a time to show which position the
 * address uses.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welverex.hainanyiyou.android.MyTripNameList;
import cn.welverex.hainanyiyou.android.R;

@RunWith(RobolectricTestRunner.class)
public class FreeWalkerActivityTest {

	/** Clicks a menu of a fresh FreeWalker screen and returns the screen it opens. */
	public static Intent click(Class<? extends Activity> screen, int id) {
		// A fresh screen on each call, so nothing from an earlier click carries over.
		Activity a = Robolectric.buildActivity(screen).setup().visible().get();
		a.findViewById(id).performClick();
		// Moves the main looper's clock on by one second, so that tasks posted with a delay up to
		// then run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Returns null when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eachMenuOpensItsScreen() {
		assertEquals(ZndlMainActivity.class.getName(),
				click(FreeWalkerActivity.class, R.id.auto_navigation_nemu).getComponent().getClassName());
		Intent trip = click(FreeWalkerActivity.class, R.id.my_trip_menu);
		assertEquals(MyTripNameList.class.getName(), trip.getComponent().getClassName());
		// The default of 0 shows that the flag was actually set to 2.
		assertEquals(2, trip.getIntExtra("flag", 0));
		Intent tips = click(FreeWalkerActivity.class, R.id.tour_strategy_nemu);
		assertEquals(WebActivity.class.getName(), tips.getComponent().getClassName());
		assertEquals("http://203.0.113.10:8083/m/main.php", tips.getStringExtra("url"));
		assertEquals("海南旅游攻略", tips.getStringExtra("title"));
		// the position the application located at start (the location stand-in's Haikou fix)
		Intent products = click(FreeWalkerActivity.class, R.id.hn_product_menu);
		assertEquals(MZTWebActivity.class.getName(), products.getComponent().getClassName());
		// lng and lat are the position the application located at start.
		assertEquals("http://www.culture-portal.example/index.php/hnyy/product/?lng=110.199&lat=20.044",
				products.getStringExtra("url"));
	}

	@Test
	public void sceneListTakesTheLocatedPositionThenTheChosenCity() {
		Context c = RuntimeEnvironment.getApplication();
		String list = "http://203.0.113.10:8083/m/scene_list.php?lati=";
		// With no stored city and no stored fix, the address carries these coordinates.
		assertEquals(list + "20.007964&long=110.321832",
				click(FreeWalkerActivity.class, R.id.scene_list_menu).getStringExtra("url"));
		// as HainanCityList stores a picked city
		c.getSharedPreferences("Version", 0).edit().putString("city_lati", "18.25")
				.putString("city_long", "109.5").commit();
		// A city stored in "Version" is used as the strings it was stored as.
		assertEquals(list + "18.25&long=109.5",
				click(FreeWalkerActivity.class, R.id.scene_list_menu).getStringExtra("url"));
		// as MztDaolanService stores each fix
		c.getSharedPreferences("CityInfo", 0).edit().putFloat("curLat", 19.5f)
				.putFloat("curLon", 109.75f).commit();
		// With both a stored city and a fix in "CityInfo", the fix wins. The floats appear as 19.5
		// and 109.75.
		Intent scenes = click(FreeWalkerActivity.class, R.id.scene_list_menu);
		assertEquals(list + "19.5&long=109.75", scenes.getStringExtra("url"));
		// The default here is true, so false shows that the extra was set.
		assertEquals(false, scenes.getBooleanExtra("showTitle", true));
	}
}
