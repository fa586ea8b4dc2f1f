package cn.welverex.hainanyiyou.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welverex.hainanyiyou.android.R;

/** Placed, the widget is enabled (asks for its service) and updated; later updates reach the declared receiver. */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {

	@Test
	public void updateBroadcastRunsOnUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int first = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MapWidget.class, R.layout.widget_layout);
		assertEquals("com.smart.xjy.command.UPDATE_SERVICE", shadowOf(app).getNextStartedService().getAction());
		Field widgetId = MapWidget.class.getDeclaredField("mWidgetId");
		widgetId.setAccessible(true);
		assertEquals(first, widgetId.getInt(null));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { first + 7 }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first + 7, widgetId.getInt(null));
	}
}
