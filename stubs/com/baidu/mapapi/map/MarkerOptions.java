/* Stand-in for the Baidu map SDK's MarkerOptions: position, icon, title, extra Bundle and z-index of
 * a marker to add. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private String mTitle;
	private Bundle mExtraInfo;
	private boolean mPerspective;
	private int mZIndex;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	/** Accepted; the stand-in's map is flat, so it changes nothing. */
	public MarkerOptions perspective(boolean perspective) {
		mPerspective = perspective;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPosition == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		return new Marker(mPosition, mIcon, mTitle, mExtraInfo, mZIndex);
	}
}
