/*
 * Column names for a guide city: name, code, longitude, latitude and province name.
 */
package cn.welverex.hainanyiyou.android.db;

public class HainanData {
    public static final String GUIDE_CITY_NAME = "city_name";
    public static final String GUIDE_CITY_CODE = "city_code";
    public static final String GUIDE_CITY_LONG = "city_long"; //经度
    public static final String GUIDE_CITY_LATI = "city_lati"; //纬度
    public static final String GUIDE_PROVINCE_NAME = "province_name";
}
