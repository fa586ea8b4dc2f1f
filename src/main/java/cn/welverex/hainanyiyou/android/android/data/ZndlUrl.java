/*
 * Holds the server request URLs, the download and version endpoints, and the HTTP request tags.
 * Each request URL is BASE_REQUEST_URL plus an svc value and optional parameters.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlUrl {

	/**
	 * server side cgi.
	 */
	public static final String BASE_REQUEST_URL = "http://203.0.113.10:8081/index.php?svc=";
	public static final String PROVINCE_DATA = BASE_REQUEST_URL + "1001";
	/**
	 * Uses the same svc value as PROVINCE_DATA, with a fixed province_code parameter added.
	 */
	public static final String HAINAN_DATA = BASE_REQUEST_URL
			+ "1001&province_code=460000";
	/**
	 * A template: the %s after city_id must be filled in, for example with String.format, before
	 * the URL is requested.
	 */
	public static final String CITY_DATA = BASE_REQUEST_URL
			+ "1002&city_id=%s";
	/**
	 * Two %s placeholders, filled in order: city_id first, then isCity.
	 */
	public static final String HAINAN_SCENE_DATA = BASE_REQUEST_URL
			+ "1002&city_id=%s&isCity=%s";
	public static final String CHINA_DATA = BASE_REQUEST_URL
			+ "1000";
	public static final String BASE_DOWNLOAD_URL = "http://bcs.duapp.com/app-bucket";

	/**
	 * The base for the version JSON files and for BANNER_URL below.
	 */
	public static final String SERVER_BASE_URL = "http://www.travel-guide.example:8081/version/";

	public static final String URL_APP_DESP_TEST = SERVER_BASE_URL
			+ "guider_version_zh.json";
	public static final String URL_APP_ZYET_TOURISM = SERVER_BASE_URL
			+ "version-zh.json";

	/**
	 * 统计SERVER
	 */
	public static final String URL_STATISTICS = "http://stats.travel-guide.example/YOUR_APP_TOKEN/?action=activate";

	public static final String DOWNLOAD_URL_APK = "http://www.travel-site.example";

	/**
	 * HTTP TAG
	 */
	public static final String HTTP_TAG_REQ_BANNER = "HTTP_TAG_REQ_BANNER";
	public static final String HTTP_TAG_REQ_HAINAN_DATA = "HTTP_TAG_REQ_HAINAN_DATA";

	/**
	 * Banner image URL.
	 */
	public static final String BANNER_URL = SERVER_BASE_URL
			+ "guider_banner_url.json";
}
