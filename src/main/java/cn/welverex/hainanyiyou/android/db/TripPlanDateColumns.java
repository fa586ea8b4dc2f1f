/*
 * Table and column names pairing a trip_plan_id with a trip_plan_date value.
 */
package cn.welverex.hainanyiyou.android.db;

/**
 * 行程表中日程日期信息表
 * 
 */
public class TripPlanDateColumns {
	public static final String _ID = "_id";
	public static final String _TABLE = "zndl_tb_trip_plan_date";
	public static final String TRIP_PLAN_ID = "trip_plan_id";
	public static final String TRIP_PLAN_DATE = "trip_plan_date";
}
