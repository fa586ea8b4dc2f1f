/* Stand-in for the Baidu map SDK's PoiSearch (a map service): searches the small POI data file
 * pois.txt kept next to this source, by keyword (found in the name, address or categories) within
 * a radius around a point (nearest first), or within a city or district (file order), and posts
 * the PoiResult to the listener on the main looper. cityAndDistrictNear serves the GeoCoder
 * stand-in.
 * The file is read from the class path when a build copies it there, otherwise from
 * <stubs dir>/com/baidu/mapapi/search/poi/pois.txt, the stubs dir being the system property
 * "stubs.dir" (default "stubs", relative to the working directory, the repository root).
 * Format (UTF-8, '#' starts a comment line), one POI a line, tab-separated:
 * uid, name, categories (separated by ';'), address, phone, city, district, latitude, longitude
 * (BD-09). */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private static final String TAG = "PoiSearch";
	static final String DATA_PATH = "com/baidu/mapapi/search/poi/pois.txt";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (option == null || option.mLocation == null) {
			throw new IllegalArgumentException("a nearby search needs a location");
		}
		final LatLng centre = option.mLocation;
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Entry e : load()) {
			if (e.matches(option.mKeyword)
					&& (option.mRadius <= 0 || DistanceUtil.getDistance(centre, e.info.location) <= option.mRadius)) {
				found.add(e.info);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(centre, a.location),
						DistanceUtil.getDistance(centre, b.location));
			}
		});
		post(found);
		return true;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null || option.mCity == null) {
			throw new IllegalArgumentException("a city search needs a city");
		}
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Entry e : load()) {
			if (e.inCity(option.mCity) && e.matches(option.mKeyword)) {
				found.add(e.info);
			}
		}
		post(found);
		return true;
	}

	private void post(List<PoiInfo> found) {
		final PoiResult result = new PoiResult(found);
		mMainHandler.post(new Runnable() {
			public void run() {
				OnGetPoiSearchResultListener listener = mListener;
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	/** The city and district of the POI nearest to the point, or null when the file has none. */
	public static String[] cityAndDistrictNear(LatLng point) {
		Entry nearest = null;
		for (Entry e : load()) {
			if (nearest == null || DistanceUtil.getDistance(point, e.info.location)
					< DistanceUtil.getDistance(point, nearest.info.location)) {
				nearest = e;
			}
		}
		return nearest == null ? null : new String[] { nearest.city, nearest.district };
	}

	private static final class Entry {
		final PoiInfo info = new PoiInfo();
		String[] categories;
		String city;
		String district;

		boolean matches(String keyword) {
			String k = keyword == null ? "" : keyword.trim();
			if (k.length() == 0 || contains(info.name, k) || contains(info.address, k)) {
				return true;
			}
			for (String c : categories) {
				if (c.length() > 0 && (c.contains(k) || k.contains(c))) {
					return true;
				}
			}
			return false;
		}

		boolean inCity(String name) {
			String n = name.trim();
			return n.length() > 0 && (contains(city, n) || contains(district, n)
					|| (city.length() > 0 && n.contains(city)));
		}

		private static boolean contains(String s, String k) {
			return s != null && s.contains(k);
		}
	}

	private static List<Entry> load() {
		List<Entry> entries = new ArrayList<Entry>();
		InputStream in = PoiSearch.class.getResourceAsStream("pois.txt");
		try {
			if (in == null) {
				File file = new File(System.getProperty("stubs.dir", "stubs"), DATA_PATH);
				if (!file.isFile()) {
					Log.w(TAG, "no POI data at " + file.getAbsolutePath() + ": every search finds nothing");
					return entries;
				}
				in = new FileInputStream(file);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				if (f.length != 9) {
					Log.w(TAG, "skipping POI line with " + f.length + " fields: " + line);
					continue;
				}
				Entry e = new Entry();
				e.info.uid = f[0];
				e.info.name = f[1];
				e.categories = f[2].split(";");
				e.info.address = f[3];
				e.info.phoneNum = f[4];
				e.city = f[5];
				e.district = f[6];
				e.info.location = new LatLng(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
				entries.add(e);
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read the POI data", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return entries;
	}
}
