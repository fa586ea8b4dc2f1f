/* Stand-in for the Baidu map SDK's BaiduMap (the map held by a MapView): keeps its overlays
 * (markers with their extra Bundle), the map status (centre, zoom between 3 and 21), the shown
 * InfoWindow and the "my location" layer, and calls its listeners: status changes on every
 * animateMapStatus (applied at once), and touch, marker click and map click for touches on the
 * MapView. addOverlay may be called from any thread. */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private static final float MAX_ZOOM = 21f;
	private static final float MIN_ZOOM = 3f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final MapView mView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final UiSettings mUiSettings = new UiSettings();
	private volatile MapStatus mStatus = new MapStatus(new LatLng(20.0440, 110.1990), 12f);
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private MyLocationConfiguration mMyLocationConfig;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;
	private OnMapStatusChangeListener mStatusChangeListener;
	private OnMapTouchListener mTouchListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		synchronized (mOverlays) {
			overlay.mMap = this;
			mOverlays.add(overlay);
		}
		mView.redraw();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		synchronized (mOverlays) {
			if (overlay.mMap == this) {
				overlay.mMap = null;
				mOverlays.remove(overlay);
			}
		}
		mView.redraw();
	}

	/** The overlays in drawing order: by z-index, then in the order they were added. */
	List<Overlay> overlays() {
		List<Overlay> copy;
		synchronized (mOverlays) {
			copy = new ArrayList<Overlay>(mOverlays);
		}
		java.util.Collections.sort(copy, new java.util.Comparator<Overlay>() {
			public int compare(Overlay a, Overlay b) {
				return a.mZIndex < b.mZIndex ? -1 : (a.mZIndex == b.mZIndex ? 0 : 1);
			}
		});
		return copy;
	}

	/** Removes every overlay and the InfoWindow. */
	public void clear() {
		synchronized (mOverlays) {
			for (Overlay overlay : mOverlays) {
				overlay.mMap = null;
			}
			mOverlays.clear();
		}
		hideInfoWindow();
		mView.redraw();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		MapStatus status = update.applyTo(mStatus, MIN_ZOOM, MAX_ZOOM);
		mStatus = status;
		OnMapStatusChangeListener l = mStatusChangeListener;
		if (l != null) {
			l.onMapStatusChangeStart(status);
			l.onMapStatusChange(status);
			l.onMapStatusChangeFinish(status);
		}
		mView.redraw();
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** Shows the window's view on the MapView in place of the one shown before. */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		if (window == null || window.mView == null) {
			return;
		}
		mInfoWindow = window;
		mView.showInfoWindowView(window.mView);
	}

	public void hideInfoWindow() {
		InfoWindow window = mInfoWindow;
		mInfoWindow = null;
		if (window != null && window.mView != null) {
			mView.hideInfoWindowView(window.mView);
		}
	}

	InfoWindow infoWindow() {
		return mInfoWindow;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.redraw();
	}

	boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		MyLocationConfiguration config = mMyLocationConfig;
		if (data != null && config != null && config.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
		}
		mView.redraw();
	}

	MyLocationData myLocationData() {
		return mMyLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mMyLocationConfig = config;
		mView.redraw();
	}

	MyLocationConfiguration myLocationConfiguration() {
		return mMyLocationConfig;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	/** Every touch on the MapView. */
	void onTouch(MotionEvent event) {
		if (mTouchListener != null) {
			mTouchListener.onTouch(event);
		}
	}

	/** A tap on the MapView: on a marker (hit may be null) or on the map at point. */
	void onTap(Marker hit, LatLng point) {
		if (hit != null && mMarkerClickListener != null) {
			mMarkerClickListener.onMarkerClick(hit);
		} else if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	/** A drag of the map: phase < 0 at its start, 0 for each move, > 0 at its end. */
	void onPan(MapStatus status, int phase) {
		mStatus = status;
		OnMapStatusChangeListener l = mStatusChangeListener;
		if (l != null) {
			if (phase < 0) {
				l.onMapStatusChangeStart(status);
			} else if (phase == 0) {
				l.onMapStatusChange(status);
			} else {
				l.onMapStatusChangeFinish(status);
			}
		}
		mView.redraw();
	}
}
