/*
 * Two column names; SCENE_ID holds the string "city_id".
 */
package cn.welverex.hainanyiyou.android.db;

public class SceneData {
    public static final String SCENE_ID = "city_id";
    public static final String SCENE_NAME = "scene_data";
}
