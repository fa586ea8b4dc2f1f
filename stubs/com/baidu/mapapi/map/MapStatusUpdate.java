/* Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, applied at
 * once by BaiduMap.animateMapStatus (no animation). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final LatLng mTarget;
	private final float mZoom;
	private final float mZoomBy;

	/** target null and zoom NaN keep the current ones; zoomBy is added to the zoom. */
	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		mTarget = target;
		mZoom = zoom;
		mZoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus current, float minZoom, float maxZoom) {
		LatLng target = mTarget != null ? mTarget : current.target;
		float zoom = (Float.isNaN(mZoom) ? current.zoom : mZoom) + mZoomBy;
		return new MapStatus(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
	}
}
