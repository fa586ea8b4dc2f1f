package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import cn.welverex.hainanyiyou.android.activitiy.BookActivity;
import cn.welverex.hainanyiyou.android.activitiy.BookTicketActivity;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.android.data.ZndlPoiInfo;
import cn.welverex.hainanyiyou.android.app.ZndlActivity;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.HttpUtils;

/** Screens nothing starts, or copies of live ones: each opens with the extras it reads and shows its data. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateScreensTest {

	private static final String A = "cn.welverex.hainanyiyou.android.activitiy.";

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('|');
		} else if (v instanceof WebView) {
			out.append(shadowOf((WebView) v).getLastLoadedUrl()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void shows(String screen, Intent extras, String expected) throws Exception {
		Class<? extends Activity> c = Class.forName(screen).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c))
				.setup().visible().get();
		ExpandableListView groups = a.findViewById(R.id.expandList);
		if (groups != null) {
			groups.expandGroup(0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		texts(a.getWindow().getDecorView(), shown);
		assertTrue(screen + " shows " + shown, shown.toString().contains(expected));
	}

	@Test
	public void eachOpensWithItsExtras() throws Exception {
		SceneQuery query = new SceneQuery(ZndlDbOpenHelper.getInstance().getWritableDatabase());
		query.addProvinceData(HttpUtils.http(Constants.CHINA_DATA, null));
		query.addCityData(HttpUtils.http(Constants.PROVINCE_DATA, null));
		ZndlPoiInfo poi = new ZndlPoiInfo();
		poi.name = "椰海渔家菜馆";
		ArrayList<ZndlPoiInfo> pois = new ArrayList<ZndlPoiInfo>();
		pois.add(poi);
		String promotion = "http://203.0.113.10:8083/tripnow/m/promotion.php";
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
		assertNotNull(Robolectric.buildActivity(ZndlActivity.class).setup().get().getSettingPreferences());
	}
}
