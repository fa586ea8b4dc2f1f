package cn.welverex.hainanyiyou.android.util;

import android.util.Log;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 资源文件对照
 */
public class ResourceUtils {

	private static final String TAG = ResourceUtils.class.getSimpleName();

	/**
	 * 景点文件表 of a spots directory (ending in "/"), built from its city.xml and spot_<city>.xml:
	 * for each city "spot_<city>", "spot_audio_<city><spot>" for each of its spots and
	 * "spot_download_<city>", each mapped to the key plus ".xml". A file that can not be read
	 * ends the walk, keeping the entries found so far.
	 */
	public static HashMap<String, String> getSpotFileMap(String dir) {
		HashMap<String, String> fileMap = new HashMap<String, String>();
		InputStream cityIs = null;
		try {
			cityIs = new FileInputStream(new File(dir + Constants.SPOTS_FILE_CITY
					+ Constants.SPOTS_FILE_POSTFIX));
			ArrayList<ZndlCity> cityList = XmlParserUtils.getCityData(cityIs);

			for (ZndlCity zndlCity : cityList) {
				String spotFileName = Constants.SPOTS_FILE_PREFIX + zndlCity.code;
				fileMap.put(spotFileName, spotFileName + Constants.SPOTS_FILE_POSTFIX);

				InputStream spotFileIs = new FileInputStream(new File(dir + spotFileName
						+ Constants.SPOTS_FILE_POSTFIX));
				try {
					ArrayList<ZndlSpot> spotList = XmlParserUtils.getSpotData(spotFileIs, zndlCity.code);
					for (ZndlSpot zndlSpot : spotList) {
						String spotAudioFileName = Constants.SPOTS_AUDIO_FILE_PREFIX
								+ zndlCity.code + zndlSpot.getCode();
						fileMap.put(spotAudioFileName, spotAudioFileName + Constants.SPOTS_FILE_POSTFIX);
					}
				} finally {
					IOUtils.closeQuietly(spotFileIs);
				}

				String downloadFileName = Constants.SPOTS_DOWNLOAD_PREFIX + zndlCity.code;
				fileMap.put(downloadFileName, downloadFileName + Constants.SPOTS_FILE_POSTFIX);
			}
		} catch (Exception e) {
			Log.w(TAG, "getSpotFileMap fail: " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(cityIs);
		}
		return fileMap;
	}

	/**
	 * 导购行程详情: "daogou_detail_1".."daogou_detail_3" to their raw resources.
	 */
	public static Map<String, Integer> getDaogouDetailMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("daogou_detail_1", R.raw.daogou_detail_1);
		map.put("daogou_detail_2", R.raw.daogou_detail_2);
		map.put("daogou_detail_3", R.raw.daogou_detail_3);
		return map;
	}

}
