/*
 * Collects the action strings that the app's broadcast Intents are sent and filtered by, plus one
 * extra-key name. A sender and a receiver match only on the string value. Changing a value here
 * therefore breaks any filter that still uses the old text, while renaming a constant changes
 * nothing at runtime.
 */
package cn.welverex.hainanyiyou.android;

/**
 * 广播Action定义
 */
public class Actions {
    /**
     * The values in this group do not all share one prefix, so an IntentFilter has to copy the
     * exact string rather than build it from a common stem.
     */
    public static final String NOTIFY_START_GUIDING_SCENIC = "cn.welverex.minzutong.notify.START_GUIDING_SCENIC";
    public static final String NOTIFY_UPDATE_LOCATION = "com.smart.xjy.notify.UPDATE_LOCATION";
    public static final String COMMAND_LOCATING_UPDATE = "com.smart.xjy.command.COMMAND_LOCATING_UPDATE";
    public static final String NOTIFY_UPDATE_SPEAKING_SPOT = "com.smart.xjy.notify.UPDATE_SPEAKING_SPOT";
    public static final String NOTIFY_AUTOGUIDE_ON = "com.smart.xjy.notify.AUTOGUIDE_ON";
    public static final String NOTIFY_AUTOGUIDE_OFF = "com.smart.xjy.notify.AUTOGUIDE_OFF";
    public static final String NOTIFY_SPOTS_SYNC_FINISHED = "com.smart.xjy.notify.SPOTS_SYNC_FINISHED";
    public static final String NOTIFY_UPDATE_WEATHER = "com.smart.xjy.notify.UPDATE_WEATHER";
    public static final String NOTIFY_UPDATE_PROMOTION = "com.smart.xjy.notify.UPDATE_PROMOTION";
    public static final String NOTIFY_UPDATE_SALES = "com.smart.xjy.notify.UPDATE_SALES";
    public static final String COMMAND_START_TRIP = "com.smart.xjy.command.START_TRIP";
    public static final String COMMAND_STOP_TRIP = "com.smart.xjy.command.STOP_TRIP";
    public static final String COMMAND_INTERUPT_PLAYING = "cn.welverex.minzutong.command.INTERUPT_PLAYING";
    public static final String COMMAND_UPDATE_SERVICE = "com.smart.xjy.command.UPDATE_SERVICE";
    public static final String COMMAND_CHANGE_LOC_SCAN_LEVEL = "com.smart.xjy.command.CHANGE_LOC_SCAN_LEVEL";
    public static final String COMMAND_OPEN_DEBUG = "com.smart.xjy.command.COMMAND_OPEN_DEBUG";
    public static final String COMMAND_CLOSE_DEBUG = "com.smart.xjy.command.COMMAND_CLOSE_DEBUG";
    /**
     * The last segment of the value differs from the constant's name; a receiver that writes its
     * filter as text must use the value exactly as given here.
     */
    public static final String COMMAND_SWITCH_AUTOGUIDE_STATE = "com.smart.xjy.command.SWITCH_LOCATION_STATE";
    public static final String COMMAND_AUTOGUIDE_ON = "com.smart.xjy.command.AUTOGUIDE_ON";
    public static final String COMMAND_AUTOGUIDE_OFF = "com.smart.xjy.command.AUTOGUIDE_OFF";
    public static final String COMMADN_STOP_PLAY = "com.smart.xjy.command.COMMADN_STOP_PLAY";
    /**
     * Unlike its neighbours, this is not a dotted action string but the short key id, in the form
     * used for an Intent extra.
     */
    public static final String COMMAND_PARA_ID = "id";

    /**
     * Each value in this group and the next is the package name followed by a segment equal to the
     * constant's name without _ACTION.
     */
    public static final String MZT_SPOTS_SYNC_COMPLETE_ACTION = "cn.welverex.hainanyiyou.android.MZT_SPOTS_SYNC_COMPLETE";
    public static final String MZT_LOCATION_UPDATE_ACTION = "cn.welverex.hainanyiyou.android.MZT_LOCATION_UPDATE";
    public static final String MZT_AUTOGUIDE_ON_ACTION = "cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_ON";
    public static final String MZT_AUTOGUIDE_OFF_ACTION = "cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_OFF";
    public static final String MZT_STOP_PLAY_ACTION = "cn.welverex.hainanyiyou.android.MZT_STOP_PLAY";

    public static final String MZT_NOTIFY_LOCATING_FINISH_ACTION = "cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOCATING_FINISH";
    public static final String MZT_NOTIFY_LOADING_SCENIC_FINISH_ACTION = "cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOADING_SCENIC_FINISH";
    public static final String MZT_NOTIFY_AUTOGUIDE_ON_ACTION = "cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_ON";
    public static final String MZT_NOTIFY_AUTOGUIDE_OFF_ACTION = "cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_OFF";
    public static final String MZT_NOTIFY_UPDATE_LOCATION_ACTION = "cn.welverex.hainanyiyou.android.MZT_NOTIFY_UPDATE_LOCATION";
    public static final String MZT_NOTIFY_START_GUIDING_SCENIC_ACTION = "cn.welverex.hainanyiyou.android.MZT_NOTIFY_START_GUIDING_SCENIC";
}
