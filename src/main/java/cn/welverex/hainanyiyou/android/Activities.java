/*
 * Holds integer codes for four screens, the extra-key names cmd, plandid and plandate for passing
 * a command and a plan between activities, and the two command values sent under cmd.
 */
package cn.welverex.hainanyiyou.android;

/**
 * 页面出入栈接口
 */
public class Activities {
    public static final int ACTIVITY_CODE_SHARE = 0;
    public static final int ACTIVITY_CODE_TRIP_PLAN = 1;
    public static final int ACTIVITY_CODE_DAOGOU = 2;
    public static final int ACTIVITY_CODE_MORE = 3;

    public static final String ACTIVITY_INTERACTION_CMD = "cmd";
    public static final String ACTIVITY_INTERACTION_PARA_PLAN_ID = "plandid";
    public static final String ACTIVITY_INTERACTION_PARA_PLAN_DATE = "plandate";

    public static final int ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP = 1001;
    public static final int ACTIVITY_INTERACTION_COMMAND_START_TRIP = 1002;
}
