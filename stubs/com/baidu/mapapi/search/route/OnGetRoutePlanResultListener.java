/* Stand-in for the Baidu map SDK's OnGetRoutePlanResultListener: receives route search results on
 * the main thread. */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetDrivingRouteResult(DrivingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetWalkingRouteResult(WalkingRouteResult result);
}
