/* Stand-in for the Baidu map SDK's MyLocationConfiguration: how the "my location" layer shows.
 * FOLLOWING keeps the map centred on each new location; customMarker, when given, is the icon. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode == null ? LocationMode.NORMAL : mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
