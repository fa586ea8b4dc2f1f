/* Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds the centre and zoom changes. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * An update's null target or NaN zoom keeps the map's current one.
 */
public final class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, Float.NaN, 0);
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		if (status == null) {
			return new MapStatusUpdate(null, Float.NaN, 0);
		}
		return new MapStatusUpdate(status.target, status.zoom, 0);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, Float.NaN, 1);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, Float.NaN, -1);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, 0);
	}
}
