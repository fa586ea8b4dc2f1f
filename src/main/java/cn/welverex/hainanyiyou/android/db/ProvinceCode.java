/*
 * Column-name constants for a province record: id, name, py, image, idx and code.
 */
package cn.welverex.hainanyiyou.android.db;

public class ProvinceCode {
	public static final String TEST_PROVINCE_ID = "province_id";
	public static final String TEST_PROVINCE_NAME = "province_name";
	public static final String TEST_PROVINCE_PY = "province_py";
	public static final String TEST_PROVINCE_IMG = "province_img";
	public static final String TEST_IDX = "idx";
	public static final String TEST_PROVINCE_CODE = "province_code";
}
