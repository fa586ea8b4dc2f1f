/*
 * Adds created and updated timestamp column names to Android's BaseColumns _ID and _COUNT.
 */
package cn.welverex.hainanyiyou.android.db;

import android.provider.BaseColumns;

public interface ZndlBaseColumns
        extends
        BaseColumns {
    public static final String _UPDATED_TIME = "_updated_time";
    public static final String _CREATED_TIME = "_created_time";
}
