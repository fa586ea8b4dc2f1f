/* Stand-in for the Baidu map SDK's PoiNearbySearchOption: keyword, centre and radius (metres; 0
 * or less means no limit) of a nearby search. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
	String mKeyword;
	LatLng mLocation;
	int mRadius;

	public PoiNearbySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		mLocation = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		mRadius = radius;
		return this;
	}
}
