/*
 * Wraps a caller-supplied SQLiteDatabase with the reads and writes for trip plans, kept in three
 * tables: zndl_tb_trip_plan_name (one row per plan, keyed by _id), zndl_tb_trip_plan_date (rows
 * per plan id and date) and zndl_tb_trip_plan_item (spots per plan id, date and priority).
 * Failures are logged and rethrown as ZndlAndroidException, except in the delete methods, which
 * call the database directly and pass its exceptions on unchanged. Methods returning a Cursor hand
 * it to the caller to close, while the exists, empty and id helpers close their own cursors. The
 * transaction methods pass straight through so a caller can group several writes.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import cn.welverex.hainanyiyou.android.db.DbUtils;
import cn.welverex.hainanyiyou.android.exception.ZndlAndroidException;

/**
 * 行程规划dao
 */
public class TripPlanDao {
	
	private static final String TAG = "TripPlanDao";
	/**
	 * Database handle used by every call; this class never opens or closes it.
	 */
	private SQLiteDatabase mDb;
	
	public TripPlanDao(SQLiteDatabase db) {
		mDb = db;
	}
	
	/**
	 * 开启事务
	 */
	public void beginTransaction() {
		// Follows SQLiteDatabase's pattern: begin, then the writes, then setTransactionSuccessful,
		// then endTransaction in a finally block; ending without the success mark rolls every
		// write since begin back.
		mDb.beginTransaction();
	}
	
	/**
	 * 标记事务处理成功
	 */
	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}
	
	/**
	 * 结束事务
	 */
	public void endTransaction() {
		mDb.endTransaction();
	}
	
	/**
	 * 查询所有的行程的名字数据
	 * 
	 * @return
	 */
	public Cursor queryAllTripPlanNames() throws ZndlAndroidException {
		
		Cursor cursor = null;
		
		// Selects every column of every plan-name row with no order clause, so rows come back in
		// whatever order SQLite yields.
		String sql = String.format("select * from %s",
				"zndl_tb_trip_plan_name");
		
		try {
			cursor = mDb.rawQuery(sql, null);
			
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
		
		return cursor;
	}
	
	/**
	 * 检测行程名字表是否不包含任何数据
	 * 
	 * @return
	 */
	public boolean isTableTripPlanNameEmpty() throws ZndlAndroidException {
		
		boolean isEmpty = true;
		Cursor cursor = null;
		
		String sql = String.format("select count(*) from %s",
				"zndl_tb_trip_plan_name");
		
		try {
			cursor = mDb.rawQuery(sql, null);
			// count(*) always yields exactly one row, so moveToFirst lands on it even for an empty
			// table; a count of 0 makes the result true.
			cursor.moveToFirst();
			isEmpty = cursor.getInt(0) <= 0;
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}	
		
		return isEmpty;
	}
	
	/**
	 * 查询某行程名字是否存在
	 * 
	 * @param tripPlanName
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public boolean tripPlanNameExists(String tripPlanName) throws ZndlAndroidException {
		Cursor cursor = queryTripPlanByName(tripPlanName);
		// Any row count above zero returns true, so duplicate names count as existing just the
		// same; the cursor is closed on both paths.
		if (cursor != null && cursor.getCount() > 0) {
			DbUtils.closeCursorQuietly(cursor);
			return true;
		}
		
		DbUtils.closeCursorQuietly(cursor);
		return false;
	}
	
	/**
	 * 查询某行程id是否存在
	 * 
	 * @param idStr
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public boolean tripPlanIdExists(String idStr) throws ZndlAndroidException {
		// Same pattern as tripPlanNameExists but matching on _id, with the id bound as a query
		// argument.
		Cursor cursor = queryTripPlanById(idStr);
		if (cursor != null && cursor.getCount() > 0) {
			DbUtils.closeCursorQuietly(cursor);
			return true;
		}
		
		DbUtils.closeCursorQuietly(cursor);
		return false;
	}
	
	/**
	 * 根据行程名字获取行程id
	 * 
	 * @param tripPlanName
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public int getTripPlanIdByName(String tripPlanName) throws ZndlAndroidException {
		Cursor cursor = null;
		int tripPlanId = -1;
		
		try {
			cursor = queryTripPlanByName(tripPlanName);
			// When no row has the name, moveToFirst fails and reading the _id column throws, so
			// the caller gets ZndlAndroidException; with duplicate names the first row returned
			// supplies the id.
			cursor.moveToFirst();
			tripPlanId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}		
		
		return tripPlanId;
	}
	
	/**
	 * 根据行程名字查询
	 * 
	 * @param tripPlanName
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public Cursor queryTripPlanByName(String tripPlanName) throws ZndlAndroidException {
		
		Cursor cursor = null;

		StringBuilder sb = new StringBuilder();
		sb.append("select * from %s    \n");
		sb.append("where %s = ?        \n");
		// Table and column names are spliced in with String.format, while the plan name goes in as
		// a bound ? argument, so its text is never parsed as SQL.
		String sql = String.format(sb.toString(),
				"zndl_tb_trip_plan_name",
				"trip_plan_name");
		
		try {
			cursor = mDb.rawQuery(sql, new String[] {tripPlanName});
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
		
		return cursor;
	}
	
	/**
	 * 根据行程id查询
	 * 
	 * @param id
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public Cursor queryTripPlanById(String id) throws ZndlAndroidException {
		
		Cursor cursor = null;

		StringBuilder sb = new StringBuilder();
		sb.append("select * from %s    \n");
		sb.append("where %s = ?        \n");
		String sql = String.format(sb.toString(),
				"zndl_tb_trip_plan_name",
				BaseColumns._ID);
		
		try {
			cursor = mDb.rawQuery(sql, new String[] {id});
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
		
		return cursor;
	}
	
	/**
	 * 根据行程名称删除行程
	 * 
	 * @param tripPlanName
	 */
	public int deleteTripPlanByName(String tripPlanName) {
		// Returns the number of rows removed, 0 when no plan has that name.
		String sql = String.format("%s = ?", "trip_plan_name");
		return mDb.delete("zndl_tb_trip_plan_name", sql,
				new String[] {tripPlanName});
	}
	
	/**
	 * 根据行程id删除行程
	 * 
	 * @param tripPlanId
	 * @return
	 */
	public int deleteTripPlanById(String tripPlanId) {
		// The plan's dates and items go with it (foreign keys, ON DELETE CASCADE).
		String sql = String.format("%s = ?", BaseColumns._ID);
		return mDb.delete("zndl_tb_trip_plan_name", sql,
				new String[] {tripPlanId});
	}
	
	/**
	 * 根据id查询行程日期数据
	 * 
	 * @param tripPlanId
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public Cursor queryTripPlanDatesById(String tripPlanId) throws ZndlAndroidException {
		Cursor cursor = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("select * from %s    \n");
		sb.append("where %s = ?        \n");
		// Dates come back ascending by trip_plan_date under SQLite's ordering of the stored
		// values, so the order is chronological only if the stored strings sort that way.
		sb.append("order by %s asc \t   \n");
		String sql = String.format(sb.toString(),
				"zndl_tb_trip_plan_date",
				"trip_plan_id",
				"trip_plan_date");
		
		try {
			cursor = mDb.rawQuery(sql, new String[] {tripPlanId});
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
		
		return cursor;
	}
	
	/**
	 * 查询行程某天数据是否存在
	 * 
	 * @param tripPlanId
	 * @param tripPlanDate
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public boolean tripPlanDateExists(String tripPlanId, String tripPlanDate) throws ZndlAndroidException {
		boolean exists = true;
		Cursor cursor = null;

		StringBuilder sb = new StringBuilder();
		sb.append("select * from %s    \n");
		sb.append("where %s = ?        \n");
		sb.append("and %s = ?          \n");
		String sql = String.format(sb.toString(),
				"zndl_tb_trip_plan_date",
				"trip_plan_id",
				"trip_plan_date");
		
		try {
			cursor = mDb.rawQuery(sql, new String[] {tripPlanId, tripPlanDate});
			// The starting value true is always replaced here or the method throws; any matching
			// row, duplicates included, gives true.
			exists = cursor.getCount() > 0;
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}
		
		return exists;
	}
	
	/**
	 * 根据行程id删除日期数据
	 * 
	 * @param tripPlanId
	 * @return
	 */
	public int deleteTripPlanDateById(String tripPlanId) {
		// Removes every date of the plan, and with each date its items (ON DELETE CASCADE).
		String sql = String.format("%s = ?", "trip_plan_id");
		return mDb.delete("zndl_tb_trip_plan_date", sql,
				new String[] {tripPlanId});
	}
	
	/**
	 * 根据行程id和日期删除日期数据
	 * 
	 * @param tripPlanId
	 * @param tripPlanDate
	 * @return
	 */
	public int deleteTripPlanDateByIdAndDate(String tripPlanId, String tripPlanDate) {
		String sql = String.format("%s = ? and %s = ?",
				"trip_plan_id",
				"trip_plan_date");
		return mDb.delete("zndl_tb_trip_plan_date", sql,
				new String[] {tripPlanId, tripPlanDate});
	}
	
	/**
	 * 查询行程日期某景点是否存在
	 * 
	 * @param tripPlanId
	 * @param spotName
	 * @throws ZndlAndroidException 
	 */
	public boolean tripPlanItemExists(String tripPlanId, String spotName) throws ZndlAndroidException {
		boolean exists = true;
		Cursor cursor = null;

		StringBuilder sb = new StringBuilder();
		sb.append("select * from %s    \n");
		sb.append("where %s = ?        \n");
		sb.append("and %s = ?          \n");
		// Matches on plan id and spot_name only, not on date, so the same spot on another day of
		// the plan still counts as existing.
		String sql = String.format(sb.toString(),
				"zndl_tb_trip_plan_item",
				"trip_plan_id",
				"spot_name");
		
		try {
			cursor = mDb.rawQuery(sql, new String[] {tripPlanId, spotName});
			exists = cursor.getCount() > 0;
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}
		
		return exists;
	}
	
	/**
	 * 根据行程id查询行程项目, 按优先级排序
	 * 
	 * @param tripPlanId
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public Cursor queryTripPlanItemsById(String tripPlanId) throws ZndlAndroidException {
		Cursor cursor = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("select * from %s    \n");
		sb.append("where %s = ?        \n");
		// Items of every date come back in one list ordered by priority alone, so any grouping by
		// day follows from how priorities were assigned.
		sb.append("order by %s asc \t   \n");
		String sql = String.format(sb.toString(),
				"zndl_tb_trip_plan_item",
				"trip_plan_id",
				"priority");
		
		try {
			cursor = mDb.rawQuery(sql, new String[] {tripPlanId});
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
		
		return cursor;
	}
	
	/**
	 * 根据行程id和日期查询行程项目
	 * 
	 * @param tripPlanId
	 * @param tripPlanDate
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public Cursor queryTripPlanItemsByIdAndDate(String tripPlanId, String tripPlanDate) throws ZndlAndroidException {
		Cursor cursor = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("select * from %s    \n");
		sb.append("where %s = ?        \n");
		sb.append("and %s = ?          \n");
		sb.append("order by %s asc \t   \n");
		String sql = String.format(sb.toString(),
				"zndl_tb_trip_plan_item",
				"trip_plan_id",
				"trip_plan_date",
				"priority");
		
		try {
			// The two bound arguments fill the ? placeholders in order: plan id first, then date.
			cursor = mDb.rawQuery(sql, new String[] {tripPlanId, tripPlanDate});
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
		
		return cursor;
	}
	
	/**
	 * 添加行程名称数据
	 * 
	 * @param tripPlanName
	 * @param id
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public long addTripPlanName(String tripPlanName, int id) throws ZndlAndroidException {
		ContentValues values = new ContentValues();
		values.put("trip_plan_name", tripPlanName);
		// The caller's id is written into _id, so the plan keeps the id it was given;
		// insertOrThrow throws instead of returning -1 when the row breaks a table constraint, and
		// that surfaces as ZndlAndroidException.
		values.put(BaseColumns._ID, id);
		
		try {
			return mDb.insertOrThrow("zndl_tb_trip_plan_name",
					null, values);
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}		
	}
	
	/**
	 * 添加行程名称数据
	 * 
	 * @param tripPlanName
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public long addTripPlanName(String tripPlanName) throws ZndlAndroidException {
		// _id is left out, so the database assigns it; the value returned is the new row id.
		ContentValues values = new ContentValues();
		values.put("trip_plan_name", tripPlanName);
		
		try {
			return mDb.insertOrThrow("zndl_tb_trip_plan_name",
					null, values);
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
	}
	
	/**
	 * 添加行程的某一天数据
	 * 
	 * @param tripPlanId
	 * @param tripPlanDate
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public long addTripPlanDate(String tripPlanId, String tripPlanDate) throws ZndlAndroidException {
		
		ContentValues values = new ContentValues();
		// Both values are stored as given, as text; the plan id here is a String while
		// addTripPlanItem takes it as an int.
		values.put("trip_plan_id", tripPlanId);
		values.put("trip_plan_date", tripPlanDate);
		
		try {
			return mDb.insertOrThrow("zndl_tb_trip_plan_date",
					null, values);
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
	}
	
	/**
	 * 添加行程项目数据
	 * 
	 * @param tripPlanId
	 * @param tripPlanInfo
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public long addTripPlanItem(int tripPlanId, ZndlTripPlan tripPlanInfo) throws ZndlAndroidException {
		// Copies the date, priority, spot name and title, coordinates, minutes, start time, radius
		// and content of tripPlanInfo into one item row under the given plan id.
		ContentValues values = new ContentValues();
		values.put("trip_plan_id", tripPlanId);
		values.put("trip_plan_date", tripPlanInfo.getDate());
		values.put("priority", tripPlanInfo.getPriority());
		values.put("spot_name", tripPlanInfo.getSpotName());
		values.put("trip_plan_date", tripPlanInfo.getDate());
		values.put("spot_latitude", tripPlanInfo.getLatitude());
		values.put("spot_longitude", tripPlanInfo.getLongitude());
		values.put("minutes", tripPlanInfo.getMinutes());
		values.put("start_time", tripPlanInfo.getStartTime());
		values.put("radius", tripPlanInfo.getRadius());
		values.put("content", tripPlanInfo.getContent());
		values.put("spot_title", tripPlanInfo.getSpotTitle());
		
		try {
			return mDb.insertOrThrow("zndl_tb_trip_plan_item",
					null, values);
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
	}
	
	/**
	 * 删除项目
	 * 
	 * @param _id
	 */
	public int deleteTripPlanItemById(String _id) {
		String sql = String.format("%s = ?", BaseColumns._ID);
		// Returns how many item rows had that _id and were removed, 0 when none matched.
		return mDb.delete("zndl_tb_trip_plan_item", sql,
				new String[] {_id});
	}
	
	/**
	 * 根据id修改项目数据
	 * 
	 * @param _id
	 * @param zndlTripPlan
	 * @return
	 * @throws ZndlAndroidException 
	 */
	public int updateTripPlanItemById(int _id, ZndlTripPlan zndlTripPlan) throws ZndlAndroidException {
		// Only date, priority and start_time are changed; spot, coordinates and content stay as
		// stored. Returns the number of rows updated, 0 when _id matches nothing.
		ContentValues values = new ContentValues();
		values.put("trip_plan_date", zndlTripPlan.date);
		values.put("priority", zndlTripPlan.priority);
		values.put("trip_plan_date", zndlTripPlan.date);
		values.put("start_time", zndlTripPlan.startTime);
		
		String sql = String.format("%s = ?", BaseColumns._ID);
		
		try {
			return mDb.update("zndl_tb_trip_plan_item", values, sql,
					new String[] {String.valueOf(_id)});
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
	}
	
	/**
	 * 修改行程名称
	 * 
	 * @param _id
	 * @param zndlTripName
	 * @return
	 * @throws ZndlAndroidException
	 */
	public int gophyUpdateTripPlanNameById(int _id, ZndlTripName zndlTripName) throws ZndlAndroidException {
		ContentValues values = new ContentValues();
		// Only trip_plan_name is written for the matching _id; the count of updated rows is
		// returned.
		values.put("trip_plan_name", zndlTripName.tripPlanName);
		
		String sql = String.format("%s = ?", BaseColumns._ID);
		
		try {
			return mDb.update("zndl_tb_trip_plan_name", values, sql,
					new String[] {String.valueOf(_id)});
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
	}
}
