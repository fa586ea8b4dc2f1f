/*
 * Copies one weather record from JSON text into a caller-supplied WeatherData, taking the object
 * that parseJSONStr returns for the weather key and reading five string fields from it. The same
 * WeatherData is returned whether parsing succeeds or not, and failures are only logged.
 * getWeatherImage decodes a drawable resource into a Bitmap, and the Weather enum pairs constants
 * with their Chinese labels.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.welverex.hainanyiyou.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDataHelper extends JSONDataHelper {
	
	private static final String LOG_TAG = WeatherDataHelper.class.getName();
	
	private static final String WEATHER_TAG = "weatherinfo";
	
    private static final String JSON_TAG_CITY = "city";
    private static final String JSON_TAG_CITY_EN = "city_en";
    private static final String JSON_TAG_TEMP1 = "temp1";
    private static final String JSON_TAG_WEATHER1 = "weather1";
    private static final String JSON_TAG_DATE = "date_y";
    
    /**
     * wd is filled in place and must be non-null once a JSON object is found. If getString throws
     * for a missing key, the fields assigned before it keep their new values.
     */
    public static WeatherData fillWeatherData(String dataStr, WeatherData wd) {
    	
        try {
        	
			JSONObject jsonObj = parseJSONStr(dataStr, WEATHER_TAG);
			if(jsonObj != null) {
				wd.cityName = jsonObj.getString(JSON_TAG_CITY);
				wd.cityEnName = jsonObj.getString(JSON_TAG_CITY_EN);
				wd.temp1 = jsonObj.getString(JSON_TAG_TEMP1);
				wd.weather1 = jsonObj.getString(JSON_TAG_WEATHER1);
				wd.date = jsonObj.getString(JSON_TAG_DATE);
				
			} else {
				Log.w(LOG_TAG, "Parse JSON weather data error!");
			}
			
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Parse JSON weather data error: " + e.getMessage());
		}
    	
    	return wd;
    }
    
    /**
     * 根据天气情况获取对应icon
     */
    public static Bitmap getWeatherImage(Context cxt, String weather) {
    	return BitmapFactory.decodeResource(cxt.getResources(), R.drawable.icon); 
    }
	
	
	/**
	 * 天气情况
	 */
	public enum Weather {
		
		SUNNY("晴"), 
		CLOUDY("多云"), 
		CLOUDYCLOUDY("阴"), 
		RAIN("雨"), 
		MIDDLERAIN("中雨"), 
		SHOWER("阵雨"), 
		HEAVYRAIN("暴雨"), 
		BIGRAIN("大雨"), 
		FOG("雾"), 
		HAZE("霾"), 
		SNOW("雪");
		
		/**
		 * Chinese label that getName returns.
		 */
		private String name;
		
		private Weather(String weather) {
			this.name = weather;
		}
		
		public String getName() {
			return name;
		}
	}
	
}
