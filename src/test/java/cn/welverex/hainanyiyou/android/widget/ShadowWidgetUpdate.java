package cn.welverex.hainanyiyou.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host gaps: Robolectric ignores updateAppWidget(ComponentName, RemoteViews) and
 * partiallyUpdateAppWidget, and fails on an id that is no widget. As the framework does, the
 * first updates every widget of that provider, the second merges its parts into the views a widget
 * holds (once it has had a full update), and an unknown id is passed over.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetUpdate extends ShadowAppWidgetManager {

	private final Map<Integer, RemoteViews> held = new HashMap<Integer, RemoteViews>();

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		if (ReflectionHelpers.<Map<Integer, ?>>getField(this, "widgetInfos").containsKey(appWidgetId)) {
			held.put(appWidgetId, views);
			super.updateAppWidget(appWidgetId, views);
		}
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
		for (int id : appWidgetIds) {
			RemoteViews full = held.get(id);
			if (full != null) {
				full.mergeRemoteViews(views);
				updateAppWidget(id, full);
			}
		}
	}
}
