/*
 * Tests MapWidget through ShadowAppWidgetManager, which runs the provider's callbacks when widgets
 * are created. The tests then read the intents started or stopped on the application's shadow.
 * Each update replaces a widget's views, so the tests fetch the view again from the manager after
 * every step instead of keeping an old view.
 */
package cn.welverex.hainanyiyou.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.SmartService;
import cn.welverex.hainanyiyou.android.WebActivity;
import cn.welverex.hainanyiyou.android.activitiy.ZndlMainActivity;
import cn.welverex.hainanyiyou.android.android.data.SaleData;

/**
 * Placed, the widget is enabled (asks for its service) and updated; later updates reach the declared receiver, and
 * it shows what the service it starts sends: position, sale, promotion and weather.
 */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {

	@Test
	public void updateBroadcastRunsOnUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Creating the widget enables it, which asks for the update service.
		int first = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MapWidget.class, R.layout.widget_layout);
		assertEquals("com.smart.xjy.command.UPDATE_SERVICE", shadowOf(app).getNextStartedService().getAction());
		Field widgetId = MapWidget.class.getDeclaredField("mWidgetId");
		widgetId.setAccessible(true);
		// mWidgetId is static and is read with getInt(null); after creation it holds the new id.
		assertEquals(first, widgetId.getInt(null));
		// A plain broadcast naming an id that was never created (first + 7) must still reach the
		// declared receiver and overwrite the stored id.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { first + 7 }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first + 7, widgetId.getInt(null));
	}

	@Test
	public void tapsOpenTheMapTheSpecialListAndThePromotion() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(MapWidget.class, R.layout.widget_layout));
		// Each row gives the view to click, the activity it must open, and the url extra expected,
		// which is null for the map.
		Object[][] taps = { { R.id.map_image, ZndlMainActivity.class, null },
				{ R.id.sales_view, WebActivity.class, app.getString(R.string.url_products_special_list) },
				{ R.id.promotion_show, WebActivity.class, app.getString(R.string.url_products_promotion) } };
		for (Object[] tap : taps) {
			widget.findViewById((Integer) tap[0]).performClick();
			Intent opened = shadowOf(app).getNextStartedActivity();
			// The intent is resolved through the package manager, so the check matches the
			// activity that would actually open.
			assertEquals(((Class<?>) tap[1]).getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
			assertEquals(tap[2], opened.getStringExtra("url"));
		}
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the position is drawn on the map
	public void serviceItStartsShowsPositionSalePromotionAndWeather() throws Exception {
		shadowOf(Looper.getMainLooper()).idle(); // the application takes its own first fix
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MapWidget.class, R.layout.widget_layout);
		Intent start = shadowOf(app).getNextStartedService();
		// The service intent from widget creation must resolve to SmartService, which the test
		// then creates and starts by hand.
		assertEquals(SmartService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
		Robolectric.buildService(SmartService.class, start).create().startCommand(0, 1);
		View widget = widgets.getViewFor(id);
		// Polls up to 100 rounds, each advancing the clock by 1 s and sleeping 100 ms, until a
		// temperature and the promotion are shown. The view is fetched again each round because
		// updates replace it.
		for (int i = 0; i < 100 && (text(widget, R.id.weather_text_temp).isEmpty()
				|| widget.findViewById(R.id.promotion_show).getVisibility() != View.VISIBLE); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
			widget = widgets.getViewFor(id);
		}
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(id); // built anew from what the widget holds
		widget = widgets.getViewFor(id);
		assertEquals("2024年5月1日", text(widget, R.id.weather_text_date));
		assertEquals("多云", text(widget, R.id.weather_text_weather));
		assertEquals("31℃~24℃", text(widget, R.id.weather_text_temp));
		Bitmap map = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.map_image)).getDrawable()).getBitmap();
		// The map bitmap differs from the plain map resource, which shows that the position was
		// drawn onto it.
		assertFalse(map.sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.hn_map)));
		SaleData sale = null;
		// Keeps the SaleData of the last sales broadcast, because that is the sale the widget
		// should end up showing.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.smart.xjy.notify.UPDATE_SALES".equals(sent.getAction())) {
				sale = (SaleData) sent.getSerializableExtra(SaleData.class.getName());
			}
		}
		assertEquals(View.VISIBLE, widget.findViewById(R.id.sales_view).getVisibility());
		assertEquals(sale.title, text(widget, R.id.sale_title));
		widget.findViewById(R.id.map_image).performClick();
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void removingOneOfTwoWidgetsKeepsTheServiceForTheOther() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = widgets.createWidgets(MapWidget.class, R.layout.widget_layout, 2);
		AppWidgetProvider provider = widgets.getAppWidgetProviderFor(ids[0]);
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
		// With one widget still placed, deleting the other widget stops no service.
		assertNull(shadowOf(app).getNextStoppedService());
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// Only after the last widget is deleted and the provider is disabled is the update service
		// stopped.
		assertEquals("com.smart.xjy.command.UPDATE_SERVICE", shadowOf(app).getNextStoppedService().getAction());
	}
}
