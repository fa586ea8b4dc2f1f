package cn.welverex.hainanyiyou.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host gap: Robolectric ignores updateAppWidget(ComponentName, RemoteViews). As the framework
 * does, it updates every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetUpdate extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
