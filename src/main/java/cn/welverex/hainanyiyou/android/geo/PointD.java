package cn.welverex.hainanyiyou.android.geo;

/**
 * A point with double coordinates; for geographic points x is the longitude and y the latitude.
 */
public class PointD {
	public double x;
	public double y;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
