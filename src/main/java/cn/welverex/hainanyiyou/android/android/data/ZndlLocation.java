/*
 * Serializable value holder for a position, its radius and direction, and its address parts, all
 * kept in public mutable fields.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

public class ZndlLocation implements Serializable {
	
	public double latitude;
	public double longitude;
	
	public float radius;
	public float direction;
	
	public String province;
	public String city;
	public String cityCode;
	public String district;
	public String street;
	public String streetNumber;
	
	/**
	 * Fallback coordinates in decimal degrees; neither constructor applies them.
	 */
	public static final double defaultLongitude = 110.315985;
	public static final double defaultLatitude = 20.020018;
	
	public ZndlLocation() {
	}
	
	public ZndlLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
