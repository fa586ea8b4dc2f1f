/*
 * Collects app-wide constants: preferences file names, server bases and the endpoint URLs
 * concatenated from them, local file and directory names, database table names, analytics event
 * names and mobile-data switches. Composed URLs are evaluated once when the class initializes.
 * Fields declared without final can be reassigned later, but URLs already built from them keep the
 * earlier value. Templates with %s are filled with String.format.
 */
package cn.welverex.hainanyiyou.android.util;

/**
 * 常量文件
 */
public class Constants {
	/**
	 * Name of the preferences store in which CityCodeUtils reads the cached "citylist" entry.
	 */
	public static final String SP_TEMP_DATA = "tempdata";
	public static final String SP_MY_INFO = "myinfo";
	public static final String SP_IMG_CACHE = "imgcache";
	public static final String BAIDU_KEY_PACKAGE_NAME = "cn.welverex.hainanyiyou.android";

	public static final int STANDARD_WIDTH = 720;

	/**
	 * 服务器地址
	 */
	public static final String SERVER_WEBSITE_BASE = "http://203.0.113.20/";
	
	/**
	 * Base for the download and update-check files below; each entry appends a path that starts
	 * with '/'.
	 */
	public static final String BASE_DOWNLOAD_URL = "http://bcs.duapp.com/app-bucket";
	/**
	 * Ends in '/', so the JSON file names below are appended without a slash.
	 */
	public static final String SERVER_BASE_URL = "http://www.travel-updates.example:8081/version/";

	// 获取广告页地址
	public static final String BANNER_URL = SERVER_BASE_URL
			+ "guider_banner_url.json";

	public static final String URL_APP_VERSION = SERVER_WEBSITE_BASE + "ver/version-zh-mzt.json";

	// 普通id的应用版本信息地址
	public static final String URL_APP_DESP_TEST = SERVER_BASE_URL + "guider_version_zh.json";

	// 生产地址
	// 检测版本信息
	public static final String CHECK_NEW_APP_DESP = BASE_DOWNLOAD_URL + "/guider_update.txt";

	public static final String DOWNLOAD_URL_APK = BASE_DOWNLOAD_URL + "/zyet.apk";
	/**
	 * Same URL with a full-width full stop '。' appended; DOWNLOAD_URL_APK itself is left
	 * unchanged.
	 */
	public static final String SMS_DOWNLOAD_URL_APK = DOWNLOAD_URL_APK + "。";
	public static final String SHARE_DOWNLOAD_URL = SERVER_WEBSITE_BASE + "download.html";

	// -------------------------------------------应用统计接口------------------------------------------
	public static final String URL_STATISTICS = "http://stats-app.example/YOUR_APP_ID/?action=activate";

	public static final String SECURITY_CODE = "YOUR_SECURITY_CODE";
	public static final String UPLOAD_URL_APPRAISAL = "http://stats-app.example/YOUR_APP_ID/";
	public static final String DOWNLOAD_GUIDER_APK = BASE_DOWNLOAD_URL+ "/zyet_guider.apk";
	public static final String SMS_DOWNLOAD_GUIDER_APK = DOWNLOAD_GUIDER_APK + "。";
	
	// -------------------------------------------应用空间接口------------------------------------------
	public static final String URL_BASE = SERVER_WEBSITE_BASE + "index.php/web/";

	public static final String URL_REGISTER = URL_BASE + "reg/";
	public static final String URL_GET_PWD_BACK = URL_BASE + "reg/getpassword/";
	public static final String URL_CHECK_PN = URL_BASE + "reg/checkmobile/";

	public static final String URL_LOGIN = URL_BASE + "login/";

	public static final String URL_MSG = URL_BASE + "msg/";
	public static final String URL_QUERY_INFO = URL_BASE + "my/";
	public static final String URL_UPDATE_INFO = URL_BASE + "my/update";
	public static final String URL_UPDATE_PWD = URL_BASE + "my/updatepassword/";

	public static final String URL_POST = URL_BASE + "post/";
	/**
	 * Written as a literal rather than built from URL_BASE, so changing SERVER_WEBSITE_BASE does
	 * not move it.
	 */
	public static final String URL_MYPOST =  "http://203.0.113.20/index.php/web/post/mypost";

	public static final String URL_SCENEVER = SERVER_WEBSITE_BASE + "ver/scenever.json";
	public static final String URL_SCENEDATA =  SERVER_WEBSITE_BASE + "ver/li.zip";

	public static final String URL_MP3_ADDRESS = SERVER_WEBSITE_BASE + "style/scene/mp3/";
	public static final String URL_IMAGE_SRC =  SERVER_WEBSITE_BASE + "upload/spot_pic/";


	public static final String URL_RECOMMENDATION = URL_BASE + "recreation";
	public static final String URL_SCENICS = URL_BASE + "scene";
	
	/**
	 * Also a literal independent of SERVER_WEBSITE_BASE; its %s slots take longitude, then
	 * latitude.
	 */
	public static final String URL_PRODUCT = "http://203.0.113.20/index.php/web/product/?lng=%s&lat=%s";
	
	public static final String URL_GET_MESSAGE = URL_BASE + "send";
	public static final String URL_NOTICE = URL_BASE + "notice";
	
	/**
	 * The class query parameter selects the media kind: mp3, mp4, img or book.
	 */
	public static final String URL_AUDIO = URL_BASE + "culture/?class=mp3";
	public static final String URL_VIDEO = URL_BASE + "culture/?class=mp4";
	public static final String URL_PIC = URL_BASE + "culture/?class=img";
	public static final String URL_BOOK = URL_BASE + "culture/?class=book";
	
	//----------------------------------------------------------------------------------------------------
	
	// 网页音频播放的Action
	public static final String WEB_AUDIO_PLAYING_ACTION = "cn.welverex.hainanyy.webaudioplaying.Action";

	public static final String USE_USERAGREEMENT_HTML_PATH = "file:///android_asset/user_agreement.htm";

	// --------------------------------------城市列表接口----------------------------------------------------
	public static final String BASE_REQUEST_URL = "http://203.0.113.10:8081/index.php?svc=";
	public static final String CHINA_DATA = BASE_REQUEST_URL + "1000";
	public static final String PROVINCE_DATA = BASE_REQUEST_URL + "1001";
	/**
	 * The province code is fixed inside the URL rather than filled in.
	 */
	public static final String HAINAN_DATA = BASE_REQUEST_URL + "1001&province_code=460000";
	public static final String CITY_DATA = BASE_REQUEST_URL + "1002&city_id=%s";
	public static final String HAINAN_SCENE_DATA = BASE_REQUEST_URL + "1002&city_id=%s&isCity=%s";

	// --------------------------------------统计事件----------------------------------------------------
	public static final String UMENG_EVENT_LUNBO = "UMENG_EVENT_LUNBO";
	public static final String UMENG_EVENT_LIULAN = "UMENG_EVENT_LIULAN";
	public static final String UMENG_EVENT_BOOK = "UMENG_EVENT_BOOK";
	public static final String UMENG_EVENT_MUSIC = "UMENG_EVENT_MUSIC";
	public static final String UMENG_EVENT_HUIMIN = "UMENG_EVENT_HUIMIN";
	public static final String UMENG_EVENT_VIDEO = "UMENG_EVENT_VIDEO";
	public static final String UMENG_EVENT_PIC = "UMENG_EVENT_PIC";
	public static final String UMENG_EVENT_FABU = "UMENG_EVENT_FABU";
	public static final String UMENG_EVENT_NAVI = "UMENG_EVENT_NAVI";
	public static final String UMENG_EVENT_SHARE = "UMENG_EVENT_SHARE";
	
	
	
	// ---------------------------新平台----------------------------------
	public static String XJY_PRODUCT_URL = "http://203.0.113.10:8083";

	public static String SERVER_DIR = "/m/";



	// 获得天气服务url
	public static String WEATHER_BASE_URL = "http://m.weather.com.cn/data/";

	// 旅游目录下载
	public static String TRIP_DIR = "trip/";

	// 目录列表文件
	public static String TRIP_LIST_FILE = "trip_list.xml";

	public static String TRIP_SPOT_FILE_POSTFIX = "_spots";

	public static String TRIP_ROUTE_FILE_POSTFIX = "_routes";

	// 目录列表地址
	public static String TRIP_DATA_BASE_URL = XJY_PRODUCT_URL + SERVER_DIR
			+ TRIP_DIR;

	// 定义城市POI属性
	public static String CITY_CODE = "city_code";
	public static String CITY_NAME = "city_name";
	public static String CITY_LATI = "city_lati";
	public static String CITY_LONG = "city_long";

	// 导览景点文件定义
	// 景点版本文件路径
	public static String SPOTS_VER_URL = "ver.dat";
	// 景点离线地图压缩文件路径
	public static String SPOTS_FILE_URL = "spots.zip";
	// 景点目录
	public static String SPOT_DIR = "spots/";

	// 景点图片目
	public static String SPOT_PIC_DIR = "spot_pic/";

	// 景点数据地址
	public static final String SPOTS_DATA_BASE_URL = XJY_PRODUCT_URL
			+ SERVER_DIR + SPOT_DIR;

	// 景点图片地址
	public static String SPOTS_DATA_PIC_URL = XJY_PRODUCT_URL + SERVER_DIR
			+ SPOT_DIR + SPOT_PIC_DIR;

	// 景点列表文件
	public static String SPOTS_FILE_CITY = "city";

	public static String SPOTS_FILE_PREFIX = "spot_";

	public static String SPOTS_AUDIO_FILE_PREFIX = "spot_audio_";

	public static String SPOTS_DOWNLOAD_PREFIX = "spot_download_";

	// 景点文件扩展名
	public static String SPOTS_FILE_POSTFIX = ".xml";

	// 缓存中景点版本的Key
	public static String SP_TAB_SPOT_VER = "spotVer";

	// 缓存中广告页版本Kye
	public static String BANNER_VERSION = "banner_version";

	// 更新景点数据通知Id
	public static String UPDATE_SCENIC_DATA = "scenic_data";

	public static String LAST_TRIP_DETAIL = "last_trip";

	// 景点图片后缀名
	public static String PIC_FILE_POSTFIX = ".jpg";

	// 音频后缀名
	public static String AUDIO_FILE_POSTFIX = ".mp3";

	// 音频文件服务器地址
	public static String MEDIA_SERVER_URL = "http://www.travel-media.example/mp3/";

	// 获取景点的详细信息服务 地址
	public static String SPOT_DETAIL_CMD = "basic_detail_main.php?type=scene&id=";

	/**
	 * SPOT_DETAIL_CMD ends with "id=", so a spot id is appended directly to this URL.
	 */
	public static String SPOT_DETAIL_CMD_URL = XJY_PRODUCT_URL + SERVER_DIR
			+ SPOT_DETAIL_CMD;

	// 获取旅游贴士
	public static String TIP_CMD_FILE = "main.php";

	// 获取旅游贴士URL
	public static String TIP_URL = XJY_PRODUCT_URL + SERVER_DIR + TIP_CMD_FILE;

	// 获取旅游攻略/路线推荐
	public static String ROUTE_CMD_FILE = "product_list_hainan.php";

	// 获取路线地址
	public static String ROUTE_URL = XJY_PRODUCT_URL + SERVER_DIR
			+ ROUTE_CMD_FILE;

	// 意见反馈
	public static String FEEDBACK_CMD_FILE = "feedback.php";

	// 意见反馈地址
	public static String FEEDBACK_URL = XJY_PRODUCT_URL + SERVER_DIR + FEEDBACK_CMD_FILE;

	// 活动目录
	public static String EVENT_DIR = "event/";

	// 获取活动文件名称
	public static String EVENT_CMD_FILE = "events.xml";

	// 获取活动 地址
	public static String EVENT_URL = XJY_PRODUCT_URL + SERVER_DIR + EVENT_DIR
			+ EVENT_CMD_FILE;

	// 介绍音频列表文件名
	public static String INTRO_AUDIO_LIST_FILE = "intro_audio.xml";

	// 保存行程的表名
	public static String LOCAL_DB_TRIP = "trip";

	// 保存行程的状态表名
	public static String LOCAL_DB_TRIP_STATE = "trip_state";

	public static String LOCAL_DB_GUIDE_STATE = "guide_state";

	public static String LOCAL_DB_TRIP_ID = "trip_id";

	public static String APK_SAVE_NAME = "e-tour.apk";

	// 是否启动视频数据流量
	public static boolean VIDEO_USE_MOBILE_DATA_ENABLE = false;
	// 是否启动音频数据流量
	public static boolean MUSIC_USE_MOBILE_DATA_ENABLE = false;
	// 是否启动图片数据流量
	public static boolean IMAGE_USE_MOBILE_DATA_ENABLE = false;
	// 是否启动文本数据流量
	public static boolean TEXT_USE_MOBILE_DATA_ENABLE = false;
	
	
	// 海南地图文件url
	public static String LMT_SPOT_URL = XJY_PRODUCT_URL + "/m/spots/li.zip";
	/**
	 * Same value as SPOTS_DATA_PIC_URL, built from literal path pieces.
	 */
	public static String LMT_SPOT_PIC_URL = XJY_PRODUCT_URL + SERVER_DIR + "spots/spot_pic/";
	

	// 用户注册功能是否需要验证码
	public static boolean REGISTER_VERIFY_CODE_ENABLE = true;

	public static final String NETWORK_RECEIVER = "NETWORK_RECEIVER";
}
