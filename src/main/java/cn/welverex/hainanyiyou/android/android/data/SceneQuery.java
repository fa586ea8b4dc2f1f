/*
 * Wraps one SQLiteDatabase for local city, province, Hainan and city scene tables. The add methods
 * take a server response shaped {"res":{...}}, clear the target table when the response array is
 * non-empty and insert one row per element. The query methods return either a Cursor for the
 * caller to read and close, or a String[][] of code and name pairs. The transaction methods pass
 * straight to the database so a caller can group several writes; beginTransaction must be paired
 * with endTransaction.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.welverex.hainanyiyou.android.exception.ZndlAndroidException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneQuery {

	private SQLiteDatabase mDb;

	public SceneQuery(SQLiteDatabase db) {
		this.mDb = db;
	}

	/**
	 * 数据库事务开始
	 *
	 */
	public void beginTransaction() {
		// On the Android database, work done before endTransaction is committed only if
		// setTransactionSuccessful was called; otherwise it is rolled back.
		mDb.beginTransaction();
	}

	/**
	 * 标记事务成功
	 *
	 */
	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	/**
	 * 关闭事务
	 *
	 */
	public void endTransaction() {
		mDb.endTransaction();
	}

	/**
	 * 查询景点表
	 *
	 * @param id
	 * @return
	 * @throws ZndlAndroidException
	 */
	public Cursor querySceneDataFromLocal(String id)
			throws ZndlAndroidException {

		// Returns every scene row stored for this city_id; the caller closes the cursor.
		String sql = String.format("select * from %s where city_id = ?", "zndl_tb_city_scene");
		try {

			return mDb.rawQuery(sql, new String[] { id });
		} catch (Exception e) {

			System.out.println("Fail to get scene data:" + e);
			throw new ZndlAndroidException(e);

		}

	}

	/**
	 * 获取当前城市信息
	 *
	 * @return
	 * @throws ZndlAndroidException
	 */
	public Cursor queryCityNameFromLocal() throws ZndlAndroidException {

		// No filter: returns the four listed columns of every row in the Hainan table.
		String sql = String.format(
				"select city_name, city_code, city_lati, city_long from %s",
				"zndl_tb_hainan_data");
		try {

			return mDb.rawQuery(sql, null);
		} catch (Exception e) {

			System.out.println("Fail to get hainan data:" + e);
			throw new ZndlAndroidException(e);

		}

	}

	/**
	 * 插入景点表
	 *
	 * @param id
	 * @param scenename
	 * @return
	 * @throws ZndlAndroidException
	 */
	public long addSceneData(String id, String scenename)
			throws ZndlAndroidException {

		ContentValues values = new ContentValues();
		values.put("city_id", id);
		values.put("scene_data", scenename);
		try {

			// insertOrThrow returns the new row id, and any insert failure is rethrown wrapped in
			// ZndlAndroidException.
			return mDb.insertOrThrow("zndl_tb_city_scene", null,
					values);
		} catch (Exception e) {
			throw new ZndlAndroidException(e);

		}

	}

	/**
	 * 查询省份表
	 *
	 * @return
	 * @throws ZndlAndroidException
	 */
	public String[][] queryProvinceData() throws ZndlAndroidException {

		// Grouping by province_code collapses rows with the same code into one.
		String sql = String.format("select distinct * from %s group by province_code", "zndl_tb_province_code");

		try {

			Cursor cursor = mDb.rawQuery(sql, null);
			// The array is sized from the row count before the loop, so for example 3 distinct
			// codes give a 3-by-2 array with the code at index 0 and the name at index 1 of each
			// pair.
			String[][] provinces = new String[cursor.getCount()][2];

			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);

				provinces[i][0] = cursor.getString(cursor
						.getColumnIndex("province_code"));

				provinces[i][1] = cursor.getString(cursor
						.getColumnIndex("province_name"));
			}

			return provinces;
		} catch (Exception e) {
			throw new ZndlAndroidException(e);
		}
	}

	/**
	 * 查询城市表
	 *
	 * @param province_code
	 * @return
	 * @throws ZndlAndroidException
	 */
	public String[][] queryCityData(String province_code)
			throws ZndlAndroidException {

		String sql = String.format(
				"select * from %s where province_code = ?",
				"zndl_tb_city_code");

		try {
			Cursor cursor = mDb.rawQuery(sql, new String[] { province_code });
			// An unknown province code yields zero rows and thus a zero-length array, not null.
			String[][] cities = new String[cursor.getCount()][2];
			if (cursor.getCount() == 0) {

			}
			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);

				cities[i][0] = cursor
						.getString(cursor.getColumnIndex("city_code"));

				cities[i][1] = cursor
						.getString(cursor.getColumnIndex("city_name"));

			}
			return cities;
		} catch (Exception e) {
			throw new ZndlAndroidException(e);

		}
	}

	/**
	 * 根据城市名称，查询城市code
	 *
	 * @return
	 * @throws ZndlAndroidException
	 */
	public Cursor queryCityCodeByCityName(String cityName)
			throws ZndlAndroidException {

		// Matches the name exactly, so a name not stored in the table yields an empty cursor.
		String sql = String.format("select city_code from %s where city_name = ?", "zndl_tb_city_code");
		try {

			return mDb.rawQuery(sql, new String[] { cityName });

		} catch (Exception e) {
			throw new ZndlAndroidException(e);

		}

	}

	/**
	 * 添加城市表
	 *
	 * @param citiesJson
	 * @throws ZndlAndroidException
	 */
	public void addCityData(String citiesJson) throws ZndlAndroidException {

		// One ContentValues is reused for every city; each loop pass puts every key again, so any
		// new column must be put on each pass or it would carry over from the previous city.
		ContentValues values = new ContentValues();
		try {
			// Expects {"res":{"cities":[...]}}. Both "res" and "cities" must be present, or cities
			// is null.
			JSONObject response = new JSONObject(citiesJson);
			JSONArray cities = response.optJSONObject("res").optJSONArray("cities");

			// The table is cleared only when the response has at least one city, so an empty array
			// leaves the stored cities as they were.
			if(cities.length() > 0){
				mDb.delete("zndl_tb_city_code", null, null);
			}
			
			for (int i = 0; i < cities.length(); i++) {

				JSONObject city = cities.optJSONObject(i);

				values.put("city_code", city.optString("city_code"));
				values.put("city_id", city.optString("city_id"));
				// The JSON key "cityimg" is stored in the city_img column, unlike the other keys,
				// which match their column names.
				values.put("city_img", city.optString("cityimg"));

				// Either inner branch stores the same name, so a city with this code is always
				// stored as 长沙市; for example a name of "长沙" becomes "长沙市".
				if (city.optString("city_code").equalsIgnoreCase("430100")) {

					if (!city.optString("city_name").equalsIgnoreCase("长沙市"))
						values.put("city_name", "长沙市");
					else
						values.put("city_name", city.optString("city_name"));
				} else {
					values.put("city_name", city.optString("city_name"));
				}

				values.put("city_py", city.optString("city_py"));
				values.put("idx", city.optString("idx"));
				values.put("province_code", city.optString("province_code"));
				values.put("province_name", city.optString("province_name"));
				// insertOrThrow throws SQLException, a runtime exception that passes the
				// JSONException handler; callers that need the delete and all inserts to apply
				// together run this between beginTransaction and endTransaction.
				mDb.insertOrThrow("zndl_tb_city_code", null, values);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加入provinceCode表
	 *
	 * @param provincesJson
	 * @throws ZndlAndroidException
	 */
	public void addProvinceData(String provincesJson)
			throws ZndlAndroidException {

		ContentValues values = new ContentValues();
		try {
			JSONObject response = new JSONObject(provincesJson);
			// Expects {"res":{"provinces":[...]}}, cleared and filled the same way as the city
			// table.
			JSONArray provinces = response.optJSONObject("res").optJSONArray(
					"provinces");

			if(provinces.length() > 0){
				mDb.delete("zndl_tb_province_code", null, null);
			}

			
			for (int i = 0; i < provinces.length(); i++) {

				JSONObject province = provinces.optJSONObject(i);

				values.put("idx", province.optString("idx"));
				values.put("province_code", province.optString("province_code"));
				values.put("province_id", province.optString("province_id"));
				values.put("province_img", province.optString("province_img"));
				values.put("province_name", province.optString("province_name"));
				values.put("province_py", province.optString("province_py"));

				mDb.insertOrThrow("zndl_tb_province_code", null, values);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加海南数据到HainData表
	 *
	 * @param data
	 * @throws ZndlAndroidException
	 */

	public void addHainanData(String data) throws ZndlAndroidException {

		ContentValues values = new ContentValues();
		try {

			JSONObject response = new JSONObject(data);
			// Reads the same "cities" key as addCityData but writes to the Hainan table, storing
			// latitude and longitude as strings.
			JSONArray cities = response.optJSONObject("res").optJSONArray("cities");

			if(cities.length() > 0){
				mDb.delete("zndl_tb_hainan_data", null, null);
			}

			
			for (int i = 0; i < cities.length(); i++) {

				JSONObject hnData = cities.optJSONObject(i);

				values.put("province_name", hnData.optString("province_name"));
				values.put("city_name", hnData.optString("city_name"));
				values.put("city_code", hnData.optString("city_code"));
				values.put("city_lati", hnData.optString("city_lati"));
				values.put("city_long", hnData.optString("city_long"));

				mDb.insertOrThrow("zndl_tb_hainan_data", null,
						values);

			}
		} catch (JSONException e) {
			System.out.println("json error:" + e);
			e.printStackTrace();
		}

	}

	/**
	 * 查询中国地图数据
	 * 
	 * @return
	 * @throws ZndlAndroidException
	 */
	public String[][] queryChinaData() throws ZndlAndroidException {

		// Runs the same grouped province query as queryProvinceData and returns the same code and
		// name pairs.
		String sql = String.format("select distinct * from %s group by province_code", "zndl_tb_province_code");

		try {

			Cursor cursor = mDb.rawQuery(sql, null);

			String[][] provinces = new String[cursor.getCount()][2];

			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);

				provinces[i][0] = cursor.getString(cursor
						.getColumnIndex("province_code"));
				provinces[i][1] = cursor.getString(cursor
						.getColumnIndex("province_name"));

			}

			return provinces;
		} catch (Exception e) {
			throw new ZndlAndroidException(e);
		}
	}

}
