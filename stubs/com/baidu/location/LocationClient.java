/* Stand-in for Baidu location's LocationClient (a location device): after start() and after each
 * requestLocation() while started, it posts one GPS fix (type 61) to its registered listeners on
 * the main looper; stop() drops fixes not yet delivered. Listeners may unregister, or stop the
 * client, from inside the callback.
 * Where the device is comes from system properties, read at each fix (BD-09 degrees):
 *   stub.location.latitude   (default 20.0440)     stub.location.longitude (default 110.1990)
 *   stub.location.province   (default 海南省)       stub.location.city      (default 海口市)
 *   stub.location.district   (default 秀英区)       stub.location.street    (default 滨海大道)
 *   stub.location.streetNumber (default empty)
 * Accuracy 10 m, heading 0, 8 satellites. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	private final Runnable mDeliver = new Runnable() {
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
	}

	/** Accepted; the stand-in device reports the same fix whatever the option says. */
	public void setLocOption(LocationClientOption option) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	/** Starts the device and posts one fix; does nothing when already started. */
	public synchronized void start() {
		if (!mStarted) {
			mStarted = true;
			mMainHandler.post(mDeliver);
		}
	}

	public synchronized void stop() {
		mStarted = false;
		mMainHandler.removeCallbacks(mDeliver);
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	/** Posts one more fix: 0 when posted, 1 when the client is not started. */
	public synchronized int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mMainHandler.post(mDeliver);
		return 0;
	}

	private void deliver() {
		List<BDLocationListener> listeners;
		synchronized (this) {
			if (!mStarted) {
				return;
			}
			listeners = new ArrayList<BDLocationListener>(mListeners);
		}
		BDLocation location = currentFix();
		for (BDLocationListener listener : listeners) {
			synchronized (this) {
				if (!mStarted || !mListeners.contains(listener)) {
					continue;
				}
			}
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation currentFix() {
		BDLocation l = new BDLocation();
		l.mLocType = BDLocation.TypeGpsLocation;
		l.mLatitude = number("stub.location.latitude", 20.0440);
		l.mLongitude = number("stub.location.longitude", 110.1990);
		l.mRadius = 10f;
		l.mDirection = 0f;
		l.mSatelliteNumber = 8;
		l.mProvince = System.getProperty("stub.location.province", "海南省");
		l.mCity = System.getProperty("stub.location.city", "海口市");
		l.mDistrict = System.getProperty("stub.location.district", "秀英区");
		l.mStreet = System.getProperty("stub.location.street", "滨海大道");
		l.mStreetNumber = System.getProperty("stub.location.streetNumber", "");
		return l;
	}

	private static double number(String property, double fallback) {
		String value = System.getProperty(property);
		if (value == null || value.trim().length() == 0) {
			return fallback;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalStateException("system property " + property + " is not a number: " + value, e);
		}
	}
}
