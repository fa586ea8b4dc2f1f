/*
 * Holds an integer latitude and longitude, taken by the constructor in that order.
 */
package cn.welverex.hainanyiyou.android.geo;

public class GeoPointE6 {
	int lon, lat;
	
	public GeoPointE6(int lat, int lon){
		this.lon = lon;
		this.lat = lat;
	}
}
