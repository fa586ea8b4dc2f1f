/*
 * Translates between city codes and city names using one string cached under the key "citylist" in
 * the preferences store named by Constants.SP_TEMP_DATA. Each lookup rereads that string and
 * rebuilds a full map before a single get, so nothing is kept between calls. When the entry is
 * missing or empty the map is empty and the lookup returns null.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class CityCodeUtils {
	private static final String TAG = CityCodeUtils.class.getSimpleName();
	public static String code2name(Context ctx, String code){
		HashMap<String, String> cityCodeNameMap;
		SharedPreferences sp4Temp = ctx.getSharedPreferences(Constants.SP_TEMP_DATA, Context.MODE_APPEND);
		if(!TextUtils.isEmpty(sp4Temp.getString("citylist", ""))){
			cityCodeNameMap = getCodeNameMap(sp4Temp.getString("citylist", ""));
		}else{
			cityCodeNameMap = new HashMap<String, String>();
		}
		return cityCodeNameMap.get(code);
	}
	
	public static String name2code(Context ctx, String name){
		HashMap<String, String> cityNameCodeMap;
		SharedPreferences sp4Temp = ctx.getSharedPreferences(Constants.SP_TEMP_DATA, Context.MODE_APPEND);
		if(!TextUtils.isEmpty(sp4Temp.getString("citylist", ""))){
			cityNameCodeMap = getNameCodeMap(sp4Temp.getString("citylist", ""));
		}else{
			cityNameCodeMap = new HashMap<String, String>();
		}
		
		return cityNameCodeMap.get(name);
	}
	
	/**
	 * @param data  320100,南京;330100,杭州;320500,苏州;432500,长沙;350100,福州 
	 * @return
	 */
	public static HashMap<String, String> getCodeNameMap(String data){
		// Entries are split on ';' and code from name on ','. For example, "320100,南京;330100,杭州"
		// gives {320100→南京, 330100→杭州}. An entry without a comma throws
		// ArrayIndexOutOfBoundsException at temp[1], and a repeated code keeps the last name.
		String[] keyAndValue = data.split(";");
		HashMap<String, String> retMap = new HashMap<String, String>();
		for(int i=0; i<keyAndValue.length; i++){
			String[] temp = keyAndValue[i].split(",");
			retMap.put(temp[0], temp[1]);
		}
		
		return retMap;
	}
	
	/**
	 * @param data  320100,南京;330100,杭州;320500,苏州;432500,长沙;350100,福州 
	 * @return
	 */
	public static HashMap<String, String> getNameCodeMap(String data){
		HashMap<String, String> retMap = new HashMap<String, String>();
		String[] keyAndValue = data.split(";");
		for(int i=0; i<keyAndValue.length; i++){
			String[] temp = keyAndValue[i].split(",");
			// Key and value are swapped relative to getCodeNameMap, so two cities sharing a name
			// keep only the later code.
			retMap.put(temp[1], temp[0]);
		}
		
		return retMap;
	}
}
