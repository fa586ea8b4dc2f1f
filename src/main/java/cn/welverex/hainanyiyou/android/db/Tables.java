/*
 * Collects the table names. The voice-download table and three trip-plan tables reuse each column
 * class's _TABLE, so each name is defined once; the latlng and other names are literals here.
 */
package cn.welverex.hainanyiyou.android.db;

public interface Tables {
    public static final String HAINAN_DATA = "zndl_tb_hainan_data";
    public static final String CITY_CODE = "zndl_tb_city_code";
    public static final String PROVINCE_CODE = "zndl_tb_province_code";
    public static final String SCENE_DATA = "zndl_tb_city_scene";
    public static final String DAOLAN_VOICE_DOWNLOAD = DaolanVoiceDownloadColumns._TABLE;
    public static final String TRIP_PLAN_NAME = TripPlanNameColumns._TABLE;
    public static final String TRIP_PLAN_DATE = TripPlanDateColumns._TABLE;
    public static final String TRIP_PLAN_ITEM = TripPlanItemColumns._TABLE;
    public static final String TRIP_LATLNG = "zndl_tb_latlng";
    public static final String SALES_PUSH = "zndl_tb_sale";

}
