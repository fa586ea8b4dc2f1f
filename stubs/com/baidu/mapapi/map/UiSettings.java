/* Stand-in for the Baidu map SDK's UiSettings: keeps the gesture and compass switches. This
 * stand-in draws no compass and has no rotate or overlook gestures, so the switches change nothing
 * on screen. */
package com.baidu.mapapi.map;

public final class UiSettings {
	private boolean mCompassEnabled = true;
	private boolean mOverlookingGesturesEnabled = true;
	private boolean mRotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		mOverlookingGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}
}
