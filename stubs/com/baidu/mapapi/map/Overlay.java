/* Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap, until removed. */
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap mMap;
	int mZIndex;

	Overlay() {
	}

	public void remove() {
		BaiduMap map = mMap;
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
