/*
 * Robolectric tests that start screens with the extras they read and check what they show. shows
 * builds the activity, expands the first group of an expandable list if there is one, runs pending
 * main-looper work, then walks the visible view tree collecting TextView text and WebView URLs,
 * each followed by '|', and asserts the expected text is in it. Both tests first load province and
 * city data into the database through SceneQuery, and run each duplicated screen from both this
 * package and the activitiy package.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.welverex.hainanyiyou.android.activitiy.BookActivity;
import cn.welverex.hainanyiyou.android.activitiy.BookTicketActivity;
import cn.welverex.hainanyiyou.android.activitiy.MainActivityTest;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.android.data.ZndlPoiInfo;
import cn.welverex.hainanyiyou.android.app.ZndlActivity;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.HttpUtils;

/** Screens nothing starts, or copies of live ones: each opens with the extras it reads and shows its data. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateScreensTest {

	/**
	 * Package prefix of the activitiy copies, joined with a simple class name to load a screen by
	 * name.
	 */
	private static final String A = "cn.welverex.hainanyiyou.android.activitiy.";

	private static void texts(View v, StringBuilder out) {
		// A hidden view is skipped with all its children, so only what a user could see is
		// collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('|');
		} else if (v instanceof WebView) {
			// For a WebView the last loaded URL is collected, so a screen showing a web page is
			// checked by its address.
			out.append(shadowOf((WebView) v).getLastLoadedUrl()).append('|');
		}
		// The instanceof check sits in the loop condition, so a view that is not a group simply
		// never enters the loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void shows(String screen, Intent extras, String expected) throws Exception {
		Class<? extends Activity> c = Class.forName(screen).asSubclass(Activity.class);
		// setClass points the given Intent, extras kept, at the screen class; visible() makes the
		// activity visible before its views are walked.
		Activity a = Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c))
				.setup().visible().get();
		ExpandableListView groups = a.findViewById(R.id.expandList);
		if (groups != null) {
			groups.expandGroup(0);
		}
		// Runs queued main-looper work, such as posted updates, so the walk sees views already
		// filled.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		texts(a.getWindow().getDecorView(), shown);
		assertTrue(screen + " shows " + shown, shown.toString().contains(expected));
	}

	@Test
	public void eachOpensWithItsExtras() throws Exception {
		// Province rows and then city rows are loaded into the database before any screen is
		// built.
		SceneQuery query = new SceneQuery(ZndlDbOpenHelper.getInstance().getWritableDatabase());
		query.addProvinceData(HttpUtils.http(Constants.CHINA_DATA, null));
		query.addCityData(HttpUtils.http(Constants.PROVINCE_DATA, null));
		ZndlPoiInfo poi = new ZndlPoiInfo();
		poi.name = "椰海渔家菜馆";
		ArrayList<ZndlPoiInfo> pois = new ArrayList<ZndlPoiInfo>();
		pois.add(poi);
		String promotion = "http://203.0.113.10:8083/tripnow/m/promotion.php";
		// The first prefix is this package and the second the activitiy package, so each named
		// screen is tried in both copies.
		for (String p : new String[] { "cn.welverex.hainanyiyou.android.", A }) {
			shows(p + "InformationActivity", new Intent(), promotion);
			shows(p + "ProductActivity", new Intent(), promotion);
			shows(p + "ZndlAppCertActivity", new Intent(), "本软件已取得软件著作权登记证书");
			shows(p + "ZndlProductsActivity", new Intent(), "海南特产");
			shows(p + "SelectCity", new Intent().putExtra("main", true), "三亚市");
		}
		shows(BookActivity.class.getName(), new Intent(), "http://203.0.113.10:8083/tripnow/m/flight.php");
		shows(BookTicketActivity.class.getName(), new Intent(), "http://203.0.113.10:8083/tripnow/m/restaurant.php");
		shows(Zndl2DCodeActivity.class.getName(), new Intent(), "扫描二维码，下载海南易游");
		shows(ZndlDisclaimerActivity.class.getName(), new Intent(), "使用本软件即表示您已阅读并同意以上声明");
		shows(ZndlFeedbackActivity.class.getName(), new Intent(), "您的意见和建议");
		shows(ZndlSettingsActivity.class.getName(),
				new Intent().putExtra("citycode", "460200").putExtra("cityname", "三亚市"), "检查更新|1.0|");
		shows(ZndlPoiResultActivity.class.getName(), new Intent().putExtra("poilist", pois), "椰海渔家菜馆");
		shows(ZndlPoiSearchResultActivity1.class.getName(), new Intent().putExtra("poilist", pois), "椰海渔家菜馆");
		// ZndlActivity is only checked to give a non-null settings preferences object after setup.
		assertNotNull(Robolectric.buildActivity(ZndlActivity.class).setup().get().getSettingPreferences());
	}

	@Test
	public void selectCityKeepsTheLocatedCityAndClosesOnceTheScenesAreLoadedOrFailed() throws Exception {
		SceneQuery query = new SceneQuery(ZndlDbOpenHelper.getInstance().getWritableDatabase());
		query.addProvinceData(HttpUtils.http(Constants.CHINA_DATA, null));
		query.addCityData(HttpUtils.http(Constants.PROVINCE_DATA, null));
		Context app = RuntimeEnvironment.getApplication();
		// With 海口市 stored as the located city, the screen is expected to show it and to put its
		// code 460100 in the Version preferences, as the asserts below check.
		app.getSharedPreferences("CityInfo", 0).edit().putString("autoCity", "海口市")
				.putString("autoDistrict", "美兰区").commit();
		for (String p : new String[] { "cn.welverex.hainanyiyou.android.", A }) {
			Class<? extends Activity> c = Class.forName(p + "SelectCity").asSubclass(Activity.class);
			Intent main = new Intent(app, c).putExtra("main", true);
			Activity back = Robolectric.buildActivity(c, main).setup().get();
			assertEquals("海口市", ((TextView) back.findViewById(R.id.autoCity)).getText().toString());
			assertEquals("460100", app.getSharedPreferences("Version", 0).getString(Constants.CITY_CODE, null));
			back.findViewById(R.id.btnCityBack).performClick();
			// The back button does not finish the screen at once; waitFor(back::isFinishing) must
			// then see it finish, after which the success toast is checked.
			assertFalse(back.isFinishing());
			MainActivityTest.waitFor(back::isFinishing);
			assertEquals("景点数据已加载完成,请进入导览界面查看...", ShadowToast.getTextOfLatestToast());

			Activity key = Robolectric.buildActivity(c, main).setup().get();
			// A full back key press, down then up, must behave like the back button: not finished
			// at once, finished later.
			key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(key.isFinishing());
			MainActivityTest.waitFor(key::isFinishing);

			Activity failed = Robolectric.buildActivity(c, main).setup().get();
			// The value unreachable() returns is put back as http.proxyPort in the finally, so the
			// proxy setting is restored even if the wait fails; between the two the load is
			// expected to fail and show the failure toast.
			String port = MainActivityTest.unreachable();
			try {
				failed.findViewById(R.id.btnCityBack).performClick();
				MainActivityTest.waitFor(failed::isFinishing);
			} finally {
				System.setProperty("http.proxyPort", port);
			}
			assertEquals("数据加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		}
	}
}
