/* Stand-in for the Baidu map SDK's DrivingRouteOverlay (route drawing helper): puts a start and an
 * end marker of a DrivingRouteLine on a BaiduMap, with the icons from getStartMarker() and
 * getTerminalMarker() (subclasses override them), and centres and zooms the map on the route. */
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	/** The start marker's icon; null draws the map's plain dot. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end marker's icon; null draws the map's plain dot. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
		if (mRouteLine == null) {
			return;
		}
		mOverlays.add(addMarker(mRouteLine.getStartLocation(), getStartMarker(), "start"));
		mOverlays.add(addMarker(mRouteLine.getTerminalLocation(), getTerminalMarker(), "terminal"));
	}

	// A "type" extra like the app's own markers carry, which its marker click listeners read.
	private Overlay addMarker(LatLng position, BitmapDescriptor icon, String type) {
		Bundle extra = new Bundle();
		extra.putString("type", type);
		return mBaiduMap.addOverlay(new MarkerOptions().position(position).icon(icon).extraInfo(extra));
	}

	/** Centres the map between the ends, zoomed so that the route spans a few hundred pixels. */
	public void zoomToSpan() {
		if (mRouteLine == null) {
			return;
		}
		LatLng a = mRouteLine.getStartLocation();
		LatLng b = mRouteLine.getTerminalLocation();
		double metres = Math.max(50, DistanceUtil.getDistance(a, b));
		float zoom = (float) Math.floor(Math.log(40075016.0 / metres) / Math.log(2));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2))
				.zoom(zoom).build()));
	}
}
