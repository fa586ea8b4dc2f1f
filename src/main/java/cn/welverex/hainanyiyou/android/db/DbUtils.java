package cn.welverex.hainanyiyou.android.db;

import android.database.Cursor;

/**
 * 数据库工具
 */
public class DbUtils {

	/**
	 * Closes the cursor if there is one and it is open; never throws.
	 */
	public static void closeCursorQuietly(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		try {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			// ignore
		}
	}

}
