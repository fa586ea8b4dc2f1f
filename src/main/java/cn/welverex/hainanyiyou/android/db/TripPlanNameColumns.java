/*
 * Table name and plan-name column for trip plans, plus the _id and timestamp columns inherited
 * through ZndlBaseColumns.
 */
package cn.welverex.hainanyiyou.android.db;

/**
 * 行程表信息
 * 
 */
public interface TripPlanNameColumns
        extends
        ZndlBaseColumns {
    public static final String _ID = "_id";
    public static final String _TABLE = "zndl_tb_trip_plan_name";
    public static final String TRIP_PLAN_NAME = "trip_plan_name";
}
