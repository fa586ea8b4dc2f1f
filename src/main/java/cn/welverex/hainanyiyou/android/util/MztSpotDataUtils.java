package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

/**
 * 魔智通景点数据: the cities and spots under ZNDL/MZT/spots/ (city.xml, spot_<city>.xml), read
 * as MztDaolanService.getSpotsData reads them.
 */
public class MztSpotDataUtils {

	private static final String TAG = MztSpotDataUtils.class.getSimpleName();

	// 景点文件表, see ResourceUtils.getSpotFileMap
	public static HashMap<String, String> mSpotFileMap;
	// 所有景点
	public static ArrayList<ZndlSpot> mSpotList;
	// 所有城市
	public static ArrayList<ZndlCity> mCityList;
	// 城市代码 -> 该城市的景点
	public static HashMap<String, ArrayList<ZndlSpot>> mCitySpotMap;

	/**
	 * Reads the spots directory again and replaces the four collections together. A file that
	 * can not be read ends the walk, keeping what was read before it. The cities read are saved
	 * as "code,name;code,name" under "citylist" in the SP_TEMP_DATA preferences (CityCodeUtils).
	 */
	public static synchronized void initSpotsData(Context context) {
		String baseDir = MztFile.getSpotsDir();
		HashMap<String, String> spotFileMap = ResourceUtils.getSpotFileMap(baseDir);
		ArrayList<ZndlSpot> spotList = new ArrayList<ZndlSpot>();
		ArrayList<ZndlCity> cityList = new ArrayList<ZndlCity>();
		HashMap<String, ArrayList<ZndlSpot>> citySpotMap = new HashMap<String, ArrayList<ZndlSpot>>();

		InputStream cityIs = null;
		try {
			// 获取城市列表
			cityIs = new FileInputStream(new File(baseDir + Constants.SPOTS_FILE_CITY
					+ Constants.SPOTS_FILE_POSTFIX));
			cityList = XmlParserUtils.getCityData(cityIs);

			for (ZndlCity zndlCity : cityList) {
				// 获取城市下的景点列表
				InputStream spotFileIs = new FileInputStream(new File(baseDir
						+ Constants.SPOTS_FILE_PREFIX + zndlCity.code + Constants.SPOTS_FILE_POSTFIX));
				try {
					ArrayList<ZndlSpot> zndlSpotList = XmlParserUtils.getSpotData(spotFileIs,
							zndlCity.code);
					spotList.addAll(zndlSpotList);
					citySpotMap.put(zndlCity.code, zndlSpotList);
				} finally {
					IOUtils.closeQuietly(spotFileIs);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "initSpotsData fail: " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(cityIs);
		}

		mSpotFileMap = spotFileMap;
		mSpotList = spotList;
		mCityList = cityList;
		mCitySpotMap = citySpotMap;

		saveCityList(context, cityList);
		LogUtil.i(TAG, "initSpotsData cities = " + cityList.size() + "; spots = " + spotList.size());
	}

	private static void saveCityList(Context context, ArrayList<ZndlCity> cityList) {
		if (context == null || cityList.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (ZndlCity zndlCity : cityList) {
			if (zndlCity == null || zndlCity.code == null || zndlCity.name == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(zndlCity.code).append(",").append(zndlCity.name);
		}
		SharedPreferences sp = context.getSharedPreferences(Constants.SP_TEMP_DATA,
				Context.MODE_PRIVATE);
		sp.edit().putString("citylist", sb.toString()).commit();
	}

}
