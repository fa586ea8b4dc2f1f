package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the markers a MapView's map holds, its "my location" data, and a finger tap on a
 * marker through the MapView.
 */
public final class MapTaps {

	private MapTaps() {
	}

	public static List<Marker> markers(MapView view) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : view.getMap().overlays()) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	public static void tap(MapView view, Marker marker) {
		PointF p = view.toScreen(marker.getPosition());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
	}

	public static MyLocationData myLocation(MapView view) {
		return view.getMap().myLocationData();
	}
}
