/* Stand-in for the Baidu map SDK's GeoCoder (a map service): reverseGeoCode answers a point with
 * the city and district of the nearest POI in PoiSearch's data file (province and street left
 * unset), posted to the listener on the main looper; RESULT_NOT_FOUND when the file has no POI.
 * The app asks for no geocode of an address, so this stand-in has none. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiSearch;

public class GeoCoder {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.mLocation == null) {
			throw new IllegalArgumentException("a reverse geocode needs a location");
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		String[] place = PoiSearch.cityAndDistrictNear(option.mLocation);
		if (place == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.getAddressDetail().city = place[0];
			result.getAddressDetail().district = place[1];
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				OnGetGeoCoderResultListener listener = mListener;
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
