/*
 * Manages trip plans in two stores: XML files under ZNDL/tripplan on the SD card, and trip-plan
 * rows read through TripPlanDao. The file methods parse each plan into a map with XmlParserUtils
 * and add a "filepath" key. saveTripPlan writes the "planname" and "planlist" entries back to that
 * same path as indented XML. The two prepare methods seed a first install: the default plan file
 * is copied from a raw resource, and a default plan name is added to the database. The two
 * getTripPlanItemList overloads map cursor rows to ZndlTripPlan objects, with or without the row
 * id.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripPlan;
import cn.welverex.hainanyiyou.android.db.DbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.EncodingUtils;

/**
 * 游程工具类
 *
 */
public class TripPlanUtils {

	
	/** 默认的游程名称 */
	public static final String DEFAULT_TRIP_PLAN_NAME = "我的游程";

	/**
	 * 得到Sd卡上所有保存的游程xml文件
	 * <pre>
	 * ArrayList=>[0]{游程数据..., filepath}, [1]{游程数据..., filepath}
	 * 
	 * 两级结构，内层是Map对象
	 * </pre>
	 * @return
	 */
	public static ArrayList<Map<String, Object>> getAllTripPlan() {
		ArrayList<Map<String, Object>> planListAll = new ArrayList<Map<String, Object>>();

		ArrayList<String> fileList = new ArrayList<String>();

		// Fills fileList with paths relative to the SD card root, which is why each path is joined
		// to getSDCardRootDirectory below.
		FileUtils.getSDCardFileList("ZNDL/tripplan", fileList);
		
		FileInputStream planFis = null;
		
		// Each file is parsed on its own: a file that fails to open or parse is skipped and the
		// others are still returned, and its stream is closed before the next iteration.
		for (String filepath : fileList) {
		    try {
		    	planFis = new FileInputStream(new File(FileUtils.getSDCardRootDirectory(), filepath));
		        
		        Map<String, Object> planMap = XmlParserUtils.getTripPlanData(planFis);
		        // The relative path is kept so that saveTripPlan can write the plan back to the
		        // same file.
		        planMap.put("filepath", filepath);
		        
		        planListAll.add(planMap);
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally{
		    	IOUtils.closeQuietly(planFis);
		    }
		}

		return planListAll;
	}
	
	
	/**
	 * 得到默认的游程
	 */
	public static Map<String, Object> getDefaultTripPlan(){
		String defaultPlanFile = "ZNDL/tripplan/trip_plan_default.xml";
		Map<String, Object> planMap = new HashMap<String, Object>();
		
		FileInputStream planFis = null;
		try {
			planFis = new FileInputStream(new File(FileUtils.getSDCardRootDirectory(), defaultPlanFile));
			
			// If opening or parsing fails, planMap is still the empty map made above, so callers
			// get an empty map rather than null.
			planMap = XmlParserUtils.getTripPlanData(planFis);
			planMap.put("filepath", defaultPlanFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	IOUtils.closeQuietly(planFis);
        }
        
        return planMap;
	}
	
	/**
	 * 保存游程
	 * @param planMap 游程和游程路径
	 */
	public static void saveTripPlan(Map<String, Object> planMap) {
		@SuppressWarnings("unchecked")
		ArrayList<ZndlTripPlan> planList = (ArrayList<ZndlTripPlan>) planMap.get("planlist");
		// The "planlist" entry must be present or size() throws NullPointerException; an empty
		// list writes nothing and leaves the existing file as it is.
		if (planList.size() > 0) {
			
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\"?>\n");
			sb.append(String.format("<Spot PlanName=\"%s\">\n", escapeXml(planMap.get("planname"))));
			for (ZndlTripPlan plan : planList) {
				// Formatting an empty string with "%4s" pads it to four spaces, and "%8s" to
				// eight, giving the element indentation.
				sb.append(String.format("%4s<Which>\n", ""));
				sb.append(String.format("%8s<Name>%s</Name>\n", "", escapeXml(plan.spotName)));
				// "%f" writes six decimal places, so a latitude of 18.25 is written as 18.250000.
				sb.append(String.format("%8s<Lat>%f</Lat>\n", "", plan.latitude));
				sb.append(String.format("%8s<Lng>%f</Lng>\n", "", plan.longitude));
				sb.append(String.format("%8s<Priority>%d</Priority>\n", "", plan.priority));
				// A null field stays null after escapeXml, and String.format writes it as the text
				// "null".
				sb.append(String.format("%8s<Minutes>%s</Minutes>\n", "", escapeXml(plan.minutes)));
				sb.append(String.format("%8s<Radius>%d</Radius>\n", "", plan.radius));
				sb.append(String.format("%8s<StartTime>%s</StartTime>\n", "", escapeXml(plan.startTime)));
				sb.append(String.format("%8s<SpotTitle>%s</SpotTitle>\n", "", escapeXml(plan.spotTitle)));
				sb.append(String.format("%8s<Content>%s</Content>\n", "", escapeXml(plan.content)));
				sb.append(String.format("%4s</Which>\n", ""));
			}
			sb.append("</Spot>");
			
			try {
				// An IOException is only printed, so the caller is not told the save failed.
				FileUtils.writeSDCardFile((String)planMap.get("filepath"), sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 转义写入xml的文本，null保持不变
	 */
	private static String escapeXml(Object value) {
		// htmlEncode escapes markup characters such as <, >, & and quotes, so names and content
		// cannot break the XML structure.
		return value == null ? null : TextUtils.htmlEncode(value.toString());
	}

	/**
	 * 初始化默认游程文件
	 */
	public static void prepareDefaultTripPlanFile(Context context) {
		// 先检查SD卡是否存在默认的游程文件，不存在则拷贝进去
		if (!FileUtils.SDCardFileExists("ZNDL/tripplan/trip_plan_default.xml")) {
			InputStream in = null;
			try {
				in = context.getApplicationContext().getResources().openRawResource(R.raw.trip_plan_default);
				// The buffer size comes from available() on the raw resource, and one read fills
				// it; the bytes are then decoded as UTF-8. Exceptions are ignored, and because the
				// file is then still missing, the next call tries the copy again.
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				FileUtils.writeSDCardFile("ZNDL/tripplan/trip_plan_default.xml", EncodingUtils.getString(buffer, "UTF-8"));
			} catch (Exception e) {

			} finally{
				IOUtils.closeQuietly(in);
			}
		}
	}

	/**
	 * 添加默认的游程名称
	 * 
	 * @param tripPlanDao
	 */
	public static void prepareDefaultTripPlanName(TripPlanDao tripPlanDao) {
		// 当表示游程名称的表为空时说明是第一次安装程序，此时要添加一个游程
		if (tripPlanDao.isTableTripPlanNameEmpty()) {
			// The name is added only while the table is empty, so existing plan names are left
			// untouched.
			tripPlanDao.addTripPlanName(TripPlanUtils.DEFAULT_TRIP_PLAN_NAME);
		}
	}

	/**
	 * Map(itemid, ZndlTripPlan)
	 * @param tripPlanDao
	 * @param tripPlanId
	 * @return
	 */
	public static ArrayList<Map<String, Object>> getTripPlanItemList(TripPlanDao tripPlanDao, String tripPlanId) {
		ArrayList<Map<String, Object>> tripPlanList = new ArrayList<Map<String, Object>>();

		Cursor cursor = null;
		try {
			cursor = tripPlanDao.queryTripPlanItemsById(tripPlanId);

			while (cursor.moveToNext()) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				
				// Each row's _id is stored under "itemid" next to the ZndlTripPlan, so callers can
				// refer to the database row later.
				int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
				itemMap.put("itemid", itemId);
				
				ZndlTripPlan tripPlan = new ZndlTripPlan();
				tripPlan.date = cursor.getString(cursor.getColumnIndex("trip_plan_date"));
                tripPlan.spotName = cursor.getString(cursor.getColumnIndex("spot_name"));
                tripPlan.latitude = cursor.getDouble(cursor.getColumnIndex("spot_latitude"));
                tripPlan.longitude = cursor.getDouble(cursor.getColumnIndex("spot_longitude"));
                tripPlan.priority = cursor.getInt(cursor.getColumnIndex("priority"));
                tripPlan.minutes = cursor.getString(cursor.getColumnIndex("minutes"));
                tripPlan.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                tripPlan.radius = cursor.getInt(cursor.getColumnIndex("radius"));
                tripPlan.content = cursor.getString(cursor.getColumnIndex("content"));
                tripPlan.spotTitle = cursor.getString(cursor.getColumnIndex("spot_title"));
                
                itemMap.put("tripplan", tripPlan);
                tripPlanList.add(itemMap);
			}
		} catch (Exception e) {
			// An exception partway through the cursor returns the items read so far instead of
			// failing the call.
			e.printStackTrace();
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}

		return tripPlanList;
	}
	
	/**
	 * List(ZndlTripPlan)
	 * @param tripPlanDao
	 * @param tripPlanId
	 * @param tripPlanDate
	 * @return
	 */
	public static ArrayList<ZndlTripPlan> getTripPlanItemList(TripPlanDao tripPlanDao, String tripPlanId, String tripPlanDate) {
		ArrayList<ZndlTripPlan> tripPlanList = new ArrayList<ZndlTripPlan>();

		Cursor cursor = null;
		try {
			// A null date selects every item of the plan; otherwise only items on that date are
			// read.
			if(tripPlanDate != null){
				cursor = tripPlanDao.queryTripPlanItemsByIdAndDate(tripPlanId, tripPlanDate);
			}else{
				cursor = tripPlanDao.queryTripPlanItemsById(tripPlanId);
			}

			while (cursor.moveToNext()) {
				ZndlTripPlan tripPlan = new ZndlTripPlan();
				tripPlan.date = cursor.getString(cursor.getColumnIndex("trip_plan_date"));
                tripPlan.spotName = cursor.getString(cursor.getColumnIndex("spot_name"));
                tripPlan.latitude = cursor.getDouble(cursor.getColumnIndex("spot_latitude"));
                tripPlan.longitude = cursor.getDouble(cursor.getColumnIndex("spot_longitude"));
                tripPlan.priority = cursor.getInt(cursor.getColumnIndex("priority"));
                tripPlan.minutes = cursor.getString(cursor.getColumnIndex("minutes"));
                tripPlan.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                tripPlan.radius = cursor.getInt(cursor.getColumnIndex("radius"));
                tripPlan.content = cursor.getString(cursor.getColumnIndex("content"));
                tripPlan.spotTitle = cursor.getString(cursor.getColumnIndex("spot_title"));
                
                tripPlanList.add(tripPlan);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}

		return tripPlanList;
	}
}
