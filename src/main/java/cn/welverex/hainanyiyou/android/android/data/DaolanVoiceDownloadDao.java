/*
 * Reads and updates rows of the zndl_tb_daolan_voice_download table by file_id, including the
 * total and downloaded sizes of a file. Both methods bind the file id as a query argument, log any
 * database failure under TAG and rethrow it wrapped in ZndlAndroidException.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.welverex.hainanyiyou.android.exception.ZndlAndroidException;

public class DaolanVoiceDownloadDao {

	private static final String TAG = "DaolanVoiceDownloadDao";
	private SQLiteDatabase mDb;

	public DaolanVoiceDownloadDao(SQLiteDatabase db) {
		this.mDb = db;
	}

	public Cursor queryFileDownloadInfoByFileId(String fileId)
			throws ZndlAndroidException {
		StringBuilder sqlStr = new StringBuilder();
		// String.format fills the two %s slots with the table and column names, while the file id
		// itself is bound to the ? placeholder.
		sqlStr.append("select * from %s    \n");
		sqlStr.append("where %s = ?        \n");
		String sql = String.format(sqlStr.toString(),
				"zndl_tb_daolan_voice_download",
				"file_id");
		try {
			return mDb.rawQuery(sql, new String[] { fileId });
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
	}
	
	/**
	 * Returns the number of rows changed, which is 0 when no row has this file_id; no row is
	 * inserted in that case.
	 */
	public int updateFileDownloadInfoByFileId(String fileId, ZndlVoiceFileDownloadInfo fileInfo) 
			throws ZndlAndroidException {
		ContentValues values = new ContentValues();
		values.put("file_size_total", fileInfo.fileSizeTotal);
		values.put("file_size_downloaded", fileInfo.fileSizeDownload);
		String whereClause = String.format("%s = ?", "file_id");
		try {
			return mDb.update("zndl_tb_daolan_voice_download", 
					values, whereClause, new String[] { fileId });
		} catch (Exception e) {
			Log.e(TAG, "Fail to access db", e);
			throw new ZndlAndroidException(e);
		}
	}
}
