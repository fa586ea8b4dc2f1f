/* Stand-in for the Baidu map SDK's RoutePlanSearch (a map service): a driving search posts, on the
 * main looper, a result holding one route, the straight line from start to end (the one caller
 * reads the first route without checking the error). */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (option == null || option.mFrom == null || option.mTo == null
				|| option.mFrom.mLocation == null || option.mTo.mLocation == null) {
			throw new IllegalArgumentException("a driving search needs a start and an end location");
		}
		List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
		lines.add(new DrivingRouteLine(option.mFrom.mLocation, option.mTo.mLocation));
		final DrivingRouteResult result = new DrivingRouteResult(lines);
		mMainHandler.post(new Runnable() {
			public void run() {
				OnGetRoutePlanResultListener listener = mListener;
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}
}
