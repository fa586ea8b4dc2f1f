/*
 * Shared constants: four activity codes numbered 0 to 3, a command key string "cmd" with two
 * command values, and two parameter key strings.
 */
package cn.welverex.hainanyiyou.android.activitiy;

public class Activities {
	public static final int ACTIVITY_CODE_SHARE = 0;
	public static final int ACTIVITY_CODE_TRIP_PLAN = 1;
	public static final int ACTIVITY_CODE_DAOGOU = 2;
	public static final int ACTIVITY_CODE_MORE = 3;
	
	public static final String ACTIVITY_INTERACTION_CMD = "cmd";
	public static final int  ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP = 1001;//显示本地行程单
	public static final int  ACTIVITY_INTERACTION_COMMAND_START_TRIP = 1002;//启动开始显示行程单
	

	public static final String  ACTIVITY_INTERACTION_PARA_PLAN_ID = "plandid";//行程单ID
	public static final String  ACTIVITY_INTERACTION_PARA_PLAN_DATE = "plandate";//行程日期
}
