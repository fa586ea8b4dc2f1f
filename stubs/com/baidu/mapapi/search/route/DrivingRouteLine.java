/* Stand-in for the Baidu map SDK's DrivingRouteLine: one driving route. This stand-in's routes
 * are the straight line from start to end; its ends are read by DrivingRouteOverlay. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
	private final LatLng mStart;
	private final LatLng mTerminal;

	DrivingRouteLine(LatLng start, LatLng terminal) {
		mStart = start;
		mTerminal = terminal;
	}

	public LatLng getStartLocation() {
		return mStart;
	}

	public LatLng getTerminalLocation() {
		return mTerminal;
	}
}
