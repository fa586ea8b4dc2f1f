/*
 * Table and column names for a trip-plan entry: spot position, name and title, content, priority,
 * start time, radius and minutes, keyed by trip_plan_id and trip_plan_date. Through
 * ZndlBaseColumns it also inherits the BaseColumns _ID and _COUNT and the two timestamp columns.
 */
package cn.welverex.hainanyiyou.android.db;

/**
 * 行程表里景点数据表
 * 
 */
public interface TripPlanItemColumns
        extends
        ZndlBaseColumns {
    /**
     * Redeclares the same "_id" value that BaseColumns already supplies.
     */
    public static final String _ID = "_id";
    public static final String _TABLE = "zndl_tb_trip_plan_item";
    public static final String CONTENT = "content";
    public static final String PRIORITY = "priority";
    public static final String SPOT_LATITUDE = "spot_latitude";
    public static final String SPOT_LONGITUDE = "spot_longitude";
    public static final String SPOT_NAME = "spot_name";
    public static final String SPOT_TITLE = "spot_title";
    public static final String START_TIME = "start_time";
    public static final String RADIUS = "radius";
    public static final String MINUTES = "minutes";
    public static final String TRIP_PLAN_DATE = "trip_plan_date";
    public static final String TRIP_PLAN_ID = "trip_plan_id";
}
