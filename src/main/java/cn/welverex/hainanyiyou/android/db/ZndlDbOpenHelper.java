/*
 * Singleton SQLiteOpenHelper for a database file kept under the SD card root. A new database gets
 * its tables from the statements in the raw schema resource. Each supported upgrade drops the
 * trip-plan tables and rebuilds them from that same schema, so their rows are lost. Every writable
 * connection turns on foreign key enforcement when it opens.
 */
package cn.welverex.hainanyiyou.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.exception.ZndlAndroidException;
import cn.welverex.hainanyiyou.android.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ZndlDbOpenHelper extends SQLiteOpenHelper{
	
	private static final String TAG = "ZNDLDbOpenHelper";
	
	/**
	 * A full path rather than a bare name, so the file lives in the ZNDL folder under
	 * FileUtils.SD_CARD_ROOT_PATH.
	 */
	public static final String DATABASE_NAME = String.format("%s/%s/%s", FileUtils.SD_CARD_ROOT_PATH, "ZNDL", "zndl.db");
	public static final int  DATABASE_VERSION = 2;
	
	private static ZndlDbOpenHelper sDbOpenHelper = null;
	private Context mContext;

	private ZndlDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}
	
	/**
     * 单件模式，获取此类的惟一实例
     */
    public static ZndlDbOpenHelper getInstance() {
        // The class lock makes concurrent first calls build one instance, and that instance is
        // bound to the application context.
        synchronized (ZndlDbOpenHelper.class) {
            if (sDbOpenHelper == null) {
                ZndlApplication baseApplication = ZndlApplication.getInstance();
                sDbOpenHelper = new ZndlDbOpenHelper(baseApplication);
            }
        }

        return sDbOpenHelper;
    }

    /**
     * 删除数据库
     */
    public static void deleteDatabase() {
        // The shared helper is closed first so no open connection holds the file while it is
        // deleted. Later use of the same helper creates the database again.
        getInstance().close();
        ZndlApplication.getInstance().deleteDatabase(DATABASE_NAME);
    }
    
    /**
     * 执行raw资源中schema文件的建表语句
     */
    private void createTables(SQLiteDatabase db) {
    	
    	// 表schema文件
        int[] resTables = new int[] {R.raw.zndl
        							};
        InputStream inputStream = null;
        for (int tb : resTables) {
            try {
                inputStream = mContext.getResources().openRawResource(tb);

                // 创建表
                String[] createSqls = IOUtils.toString(inputStream).trim().split(";");
                // Statements are split on ';', so no statement may contain one itself.
                // String.split drops trailing empty pieces, so "A;B;" yields two statements.
                for (String createSql : createSqls) {
                    db.execSQL(createSql);
                }

            } catch (IOException ex) {
                Log.e(TAG, "DB schema file error", ex);
                // Rethrown unchecked so that onCreate or onUpgrade aborts and the open does not
                // finish with a half-built schema.
                throw new ZndlAndroidException(ex);
            } catch (SQLiteException ex) {
                Log.e(TAG, "DB error", ex);
                throw new ZndlAndroidException(ex);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
        	db.execSQL("PRAGMA foreign_keys=ON;");
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
							int oldVersion, int newVersion) {
		// The cases fall through. An upgrade from 1 to 2 runs one step and breaks, and one from 1
		// to 3 runs both steps. Any other pair reaches default and throws.
		switch (oldVersion) {
        case 1:
        	upgradeFrom1To2(db);
        	if (newVersion == 2) break;
        case 2:
        	upgradeFrom2To3(db);
        	if (newVersion == 3) break;
        default:
        	throw new ZndlAndroidException("Not supported database version to upgrade from: " + oldVersion);
        }
		
	}
	
	 /**
     * 删除所有行程规划相关数据表
     */
    private void dropAllTripPlanTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS zndl_tb_trip_plan_name");
        db.execSQL("DROP TABLE IF EXISTS zndl_tb_trip_plan_date");
        db.execSQL("DROP TABLE IF EXISTS zndl_tb_trip_plan_item");
        db.execSQL("DROP TABLE IF EXISTS zndl_tb_latlng");
    }

    /**
     * 从版本1升级到版本2
     */
	private void upgradeFrom1To2(SQLiteDatabase db) {
		dropAllTripPlanTables(db);
        createTables(db);
	}
	
	/**
	 * 从版本2升级到版本3
	 */
	private void upgradeFrom2To3(SQLiteDatabase db) {
		dropAllTripPlanTables(db);
        createTables(db);
	}

}
