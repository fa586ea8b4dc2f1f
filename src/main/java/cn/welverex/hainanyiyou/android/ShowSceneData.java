/*
 * Reads the locally stored scene rows for one city into a list of maps for display code. Each row
 * becomes a map with sceneid taken from the city_id column and scenename from the scene_data
 * column.
 */
package cn.welverex.hainanyiyou.android;

import android.database.Cursor;

import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.db.DbUtils;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowSceneData {
	/**
	 * 传入一个城市cityid来获取该城市下的所有的景点数据
	 * 
	 * @param cityId
	 * @return
	 */
	public ArrayList<Map<String, Object>> getSceneDataList(String cityId) {
		ArrayList<Map<String, Object>> sceneDataList = new ArrayList<Map<String, Object>>();
		
		 SceneQuery mSceneQuery = new SceneQuery(ZndlDbOpenHelper.getInstance().getReadableDatabase());
		 Cursor cursor = null;
	
		try {

			cursor = mSceneQuery.querySceneDataFromLocal(cityId);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sceneid",
						cursor.getString(cursor.getColumnIndex("city_id")));
				map.put("scenename",
						cursor.getString(cursor.getColumnIndex("scene_data")));

				sceneDataList.add(map);
				
			}
		  
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path; an exception returns the list with the rows read
			// so far.
			DbUtils.closeCursorQuietly(cursor);
		}
		return sceneDataList;

	}
}
