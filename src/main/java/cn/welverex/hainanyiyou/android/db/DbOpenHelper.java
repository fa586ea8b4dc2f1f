/*
 * Singleton SQLite helper that keeps its database file at an absolute path under the SD card root.
 * It builds the schema by running a raw SQL resource statement by statement, and upgrades by
 * dropping and rebuilding the trip tables. getInstance lazily creates the single instance from the
 * application under a class lock, and deleteDatabase closes it before removing the file. Foreign
 * keys are switched on each time a writable connection opens.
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

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "ZNDLDbOpenHelper";

    public static final int DATABASE_VERSION = 2;

    /**
     * Resolves to <SD root>/ZNDL/zndl.db. Because it is an absolute path, the file is placed there
     * rather than in the app's private databases folder.
     */
    public static final String DATABASE_NAME = String.format("%s/%s/%s",
            FileUtils.SD_CARD_ROOT_PATH,
            "ZNDL",
            "zndl.db");

    private static DbOpenHelper sDbOpenHelper;
    private Context mContext;

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static DbOpenHelper getInstance() {
        synchronized (DbOpenHelper.class) {
            if (sDbOpenHelper == null) {
                ZndlApplication baseApplication = ZndlApplication.getInstance();
                sDbOpenHelper = new DbOpenHelper(baseApplication);
            }
        }

        return sDbOpenHelper;
    }

    /**
     * Closing first releases the open connection. The singleton is kept, so a later
     * getWritableDatabase call recreates the file through onCreate.
     */
    public static void deleteDatabase() {
        getInstance().close();
        ZndlApplication.getInstance().deleteDatabase(DATABASE_NAME);
    }

    /**
     * 执行SQL语句建表
     */
    private void createTables(SQLiteDatabase db) {
        int[] resTables = new int[] { R.raw.zndl };
        for (int tb : resTables) {
            InputStream is = null;
            try {
                is = mContext.getResources().openRawResource(tb);
                // String.split drops trailing empty strings, so the piece after the final
                // semicolon disappears. A semicolon inside a statement, though, would cut that
                // statement in two.
                String[] createSqls = IOUtils.toString(is).trim().split(";");

                for (String createSql : createSqls) {
                    db.execSQL(createSql);
                }
            } catch (IOException e) {
                Log.e(TAG, "DB schema file error", e);
                throw new ZndlAndroidException(e);
            } catch (SQLiteException e) {
                Log.e(TAG, "DB error", e);
                throw new ZndlAndroidException(e);
            } finally {
                IOUtils.closeQuietly(is);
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
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases deliberately fall through. For example, old 1 and new 3 runs both steps, while
        // old 1 and new 2 returns after the first. Any other old version, or a target above 3,
        // reaches the throw.
        switch (oldVersion) {
        case 1:
            upgradeFrom1To2(db);
            if (newVersion == 2) {
                return;
            }
        case 2:
            upgradeFrom2To3(db);
            if (newVersion == 3) {
                return;
            }
        }

        throw new ZndlAndroidException("Not supported database version to upgrade from: " + oldVersion);
    }

    /**
     * IF EXISTS keeps a missing table from failing the upgrade. Rows in these tables are lost when
     * createTables rebuilds them.
     */
    private void dropAllTripPlanTables(SQLiteDatabase db) {
        // 删除所有行程数据表结构
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIP_PLAN_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIP_PLAN_DATE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIP_PLAN_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIP_LATLNG);
    }

    private void upgradeFrom1To2(SQLiteDatabase db) {
        dropAllTripPlanTables(db);

        // 创建新的数据表结构
        createTables(db);
    }

    private void upgradeFrom2To3(SQLiteDatabase db) {
        dropAllTripPlanTables(db);

        // 创建新的数据表结构
        createTables(db);
    }
}
