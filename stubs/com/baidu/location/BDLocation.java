/* Stand-in for Baidu location's BDLocation: one position fix (BD-09 latitude/longitude) with its
 * address, as LocationClient reports it. */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	int mLocType = TypeGpsLocation;
	double mLatitude;
	double mLongitude;
	float mRadius;
	float mDirection;
	int mSatelliteNumber;
	String mProvince;
	String mCity;
	String mDistrict;
	String mStreet;
	String mStreetNumber;

	BDLocation() {
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return mRadius;
	}

	/** Heading in degrees. */
	public float getDirection() {
		return mDirection;
	}

	public int getSatelliteNumber() {
		return mSatelliteNumber;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getStreetNumber() {
		return mStreetNumber;
	}

	/** Province, city, district, street and number in one string. */
	public String getAddrStr() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { mProvince, mCity, mDistrict, mStreet, mStreetNumber }) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
