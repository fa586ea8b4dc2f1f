/*
 * Holds fixed settings for network calls and the screen: request timeouts, a debug switch, request
 * URL templates built from two server bases, request and result codes, and the name of the
 * settings preferences file. Templates containing %s are filled with String.format in placeholder
 * order. The two screen helpers read the current display metrics on every call.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * @typename	Configure
 * @package		cn.welverex.hainanyiyou.android.util
 * @action		系统配置
 */
public class Configure {

	//网络协议相关
	public static final int HTTP_CONNECT_TIMEOUT = 20 * 1000;	//ms
	public static final int HTTP_READ_TIMEOUT = 20 * 1000;		//ms
	
	// app logcat suport
	public static final boolean DEBUG = true;
	
	//main menu
	//景区
    public static final String SERVER = "http://203.0.113.10:8083";
    /**
     * Filled as String.format(SCENE_LIST_REQ_URL, latitude, longitude); MZT_PRODUCT_REQ_URL takes
     * its two values in the opposite order, longitude first.
     */
    public static final String SCENE_LIST_REQ_URL = SERVER + "/m/scene_list.php?lati=%s&long=%s";
    public static final int FROM_SCENE_DETAIL_RESULT_CODE = 200;
    
    //旅游宝典
    public static final String TOUR_STRATEGY_REQ_URL = SERVER + "/m/main.php";
    
    //旅游精品
    public static final String MZT_SERVER = "http://www.culture-portal.example";
    public static final String MZT_PRODUCT_REQ_URL = MZT_SERVER + "/index.php/hnyy/product/?lng=%s&lat=%s";
    
    //乡土人情
    public static final String MZT_SCENE_REQ_URL = MZT_SERVER + "/index.php/hnyy/scene";
	/**
	 * The first %s takes the id and the second takes the name, both substituted unencoded by
	 * String.format.
	 */
	public static final String MZT_SCENE_DETAIL__REQ_URL = MZT_SERVER + "/index.php/web/scene/show?id=%s&name=%s";
	public static final int SCENE_NEW_WINDOW_REQUEST_CODE = 100;
	
	//民族音乐
	public static final String MZT_MUSIC_REQ_URL = MZT_SERVER + "/index.php/hnyy/culture/?class=mp3";
	
	//民族舞蹈
	public static final String MZT_VIDEO_REQ_URL = MZT_SERVER + "/index.php/hnyy/culture/?class=mp4";
	
	//特色村寨
	public static final String CHAN_XIU_REQ_URL = "http://village-data.example/list.php";
	public static final String SCENE_PEPO_NUMS_REQ_URL = "http://village-data.example/data/";
	public static final String SCENE_WEN_CHANG_REQ_URL = "http://village-data.example/t/";
	
	public static final int SUCCESS = 1, FAILURE = 0;
	
	public static final int STAR_MAX_NUM = 5;
	
	//xml config
	public static final String SETTINGS_PREFERENCE_NAME = "setting_pref";
	
	//---------------------------------------------------------------------------------

	public static int getScreenWidth(Context context){
		// The value is in pixels, read from the context's resources at call time rather than
		// cached.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
}
