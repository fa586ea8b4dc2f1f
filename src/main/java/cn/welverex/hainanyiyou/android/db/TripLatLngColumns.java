/*
 * Column names for a stored point. Note the longitude column is spelled "spot_longtitude", unlike
 * "spot_longitude" in TripPlanItemColumns.
 */
package cn.welverex.hainanyiyou.android.db;

/**
 * 行程记录中位置数据表
 * 
 */
public class TripLatLngColumns {
	public static final String _ID = "_id";
	public static final String SPOT_LATITUDE = "spot_latitude";
	public static final String SPOT_LONGTITUDE = "spot_longtitude";
	public static final String SPOT_NAME = "spot_name";
}
