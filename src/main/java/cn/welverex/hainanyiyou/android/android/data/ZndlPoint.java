/*
 * A latitude and longitude pair that can be serialized and that several plan and spot types
 * extend.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

public class ZndlPoint implements Serializable {
	public double latitude;
	public double longitude;

	public ZndlPoint(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Without arguments both coordinates are 0.0.
	 */
	public ZndlPoint() {
		this.latitude = 0.0;
		this.longitude = 0.0;
	}

}
