/*
 * Stores one latitude and longitude per spot name in the zndl_tb_latlng table. addSpotLatLng first
 * checks whether the name exists through querySpotName, then updates that row or inserts a new
 * one. Cursors opened for internal checks are closed before returning, while cursors returned from
 * the query methods belong to the caller. The transaction methods pass straight to the database.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.welverex.hainanyiyou.android.db.DbUtils;
import cn.welverex.hainanyiyou.android.exception.ZndlAndroidException;

public class SpotLatLngDao {
	
	private SQLiteDatabase mDatabase;
	
	public SpotLatLngDao(SQLiteDatabase db) {
		this.mDatabase = db;
	}
	
	//事务开始
	public void beginTransaction() {
		mDatabase.beginTransaction();
	}
	//标记事务成功
	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}
	//事务结束
	public void endTransaction() {
		mDatabase.endTransaction();
	}

	//查询景点表
	public Cursor queryAllSpotLatLng() throws ZndlAndroidException {
		String sql = String.format("select * from %s", "zndl_tb_latlng");
		// Returns all rows of the table; the caller closes the cursor.
		return mDatabase.rawQuery(sql, null);
	}
	
	//景点表是否为空
	public boolean isTableSpotLatLngEmpty() throws ZndlAndroidException {
		String sql = String.format("select count(*) from %s", "zndl_tb_latlng");
		Cursor cursor = mDatabase.rawQuery(sql, null);
		// count(*) yields exactly one row, so moveToFirst always succeeds here, and an empty table
		// gives a count of 0.
		cursor.moveToFirst();
		boolean isEmpty = cursor.getInt(0) <= 0;
		DbUtils.closeCursorQuietly(cursor);
		return isEmpty;
	}
	
	//检测景点是否已存在
	public boolean isLatLngExists(String spotName) {
		Cursor cursor = querySpotName(spotName);
		// True when at least one row has this spot name; a null cursor counts as not existing.
		boolean exists = cursor != null && cursor.getCount() > 0;
		DbUtils.closeCursorQuietly(cursor);
		return exists;
	}
	
    //查询景点名称
	public Cursor querySpotName(String spotName) {
		StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("select * from %s    \n");
		sqlStr.append("where %s = ?        \n");
		String sql = String.format(sqlStr.toString(), "zndl_tb_latlng",
				"spot_name");
		
		return mDatabase.rawQuery(sql, new String[] { spotName });
	}
	
	//插入景点纬度及经度表
	public long addSpotLatLng(String spotName, double latitude,
			double longtitude) {

		// 已存在则更新，否则插入
		if (isLatLngExists(spotName)) {

			ContentValues values = new ContentValues();
			values.put("spot_latitude", latitude);
			values.put("spot_longtitude", longtitude);
			String whereClause = String.format("%s = ?",
					"spot_name");

			// The return value differs by branch: the update returns the number of rows changed,
			// while the insert returns the new row id.
			return mDatabase.update("zndl_tb_latlng", values,
					whereClause, new String[] { spotName });
		} else {

			ContentValues values = new ContentValues();
			values.put("spot_name", spotName);
			values.put("spot_latitude", latitude);
			values.put("spot_longtitude", longtitude);

			return mDatabase.insertOrThrow("zndl_tb_latlng",
					null, values);
		}
	}

	
	
}
