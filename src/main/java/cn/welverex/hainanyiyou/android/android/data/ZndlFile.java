/*
 * Builds storage paths under the ZNDL folder on the SD card root. The constants are paths relative
 * to that root, each built from SD_DIRECTORY_ZNDL_ROOT or a parent constant. The two getters add
 * FileUtils.getSDCardRootDirectory() in front to make a path absolute. Some constants end in a
 * slash and some don't, so every join must allow for that.
 */
package cn.welverex.hainanyiyou.android.android.data;

import cn.welverex.hainanyiyou.android.util.FileUtils;

public class ZndlFile {

	/**
	 * files directories.
	 */
	// ZNDL 根目录
	public static final String SD_DIRECTORY_ZNDL_ROOT = "ZNDL";
	// 地点XML文件夹根目录
	public static final String SD_DIRECTORY_ZNDL_XML_SPOT = "ZNDL/spot";
	// 子地点XML文件夹根目录
	public static final String SD_DIRECTORY_ZNDL_XML_SUBSPOT = SD_DIRECTORY_ZNDL_XML_SPOT
			+ "/sub_spot";
	// 所有地点的DOWNLOAD数据目录
	public static final String SD_DIRECTORY_ZNDL_DOWNLOAD = SD_DIRECTORY_ZNDL_ROOT
			+ "/download";
	// 所有地点信息数据
	public static final String SD_DIRECTORY_SPOTS = SD_DIRECTORY_ZNDL_ROOT
			+ "/spots";
	// 旅行规划文件夹根目录
	public static final String SD_DIRECTORY_ZNDL_TRIP_PLAN = SD_DIRECTORY_ZNDL_ROOT
			+ "/tripplan";
	// 城市目录
	public static final String SD_DIRECTORY_CITY = SD_DIRECTORY_ZNDL_ROOT
			+ "/citys/";
	// 省份json缓存
	public static final String SD_DIRECTORY_PROVINCE = SD_DIRECTORY_ZNDL_ROOT
			+ "/provinces/";
	// 场景信息json缓存
	public static final String SD_DIRECTORY_SCENE = SD_DIRECTORY_ZNDL_ROOT
			+ "/scene/";
	// Banner图片缓存
	public static final String BANNER_IMAGE_CACHE_DIR = SD_DIRECTORY_ZNDL_ROOT
			+ "/banner/";
	/**
	 * response files.
	 */
	public static final String SD_FILE_ZNDL_TRIP_PLAN_DEFAULT = SD_DIRECTORY_ZNDL_TRIP_PLAN
			+ "/trip_plan_default.xml";

	/**
	 * 拿到Banner图片缓存目录
	 * 
	 * @return
	 */
	public static String getBannerImagesDir() {
		// BANNER_IMAGE_CACHE_DIR already ends in a slash, so the result does too: a root of /r
		// gives /r/ZNDL/banner/.
		return FileUtils.getSDCardRootDirectory().getPath() + "/"
				+ ZndlFile.BANNER_IMAGE_CACHE_DIR;
	}

	/**
	 * 拿到根ZNDL/spots/地址
	 * 
	 * @return
	 */
	public static String getSpotsDir() {
		// SD_DIRECTORY_SPOTS has no trailing slash, so one is appended here: a root of /r gives
		// /r/ZNDL/spots/.
		return FileUtils.getSDCardRootDirectory().getPath() + "/"
				+ ZndlFile.SD_DIRECTORY_SPOTS + "/";
	}

}
