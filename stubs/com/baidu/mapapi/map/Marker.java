/* Stand-in for the Baidu map SDK's Marker: an icon at a point of the map, with a title and the
 * extra Bundle given to its MarkerOptions. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final String mTitle;
	private final Bundle mExtraInfo;

	Marker(LatLng position, BitmapDescriptor icon, String title, Bundle extraInfo, int zIndex) {
		mPosition = position;
		mIcon = icon;
		mTitle = title;
		mExtraInfo = extraInfo;
		mZIndex = zIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
