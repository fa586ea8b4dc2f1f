/* Stand-in for the Baidu map SDK's GeoCoder (a map service): the app only creates it and sets its
 * listener, and never issues a request, so this stand-in has no requests. */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}
}
