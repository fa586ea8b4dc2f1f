/*
 * Adds summary and plan time text to the fields it inherits from ZndlPoint.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlDaogouDetail extends ZndlPoint {

	/**
	 * 主题,旅游计划
	 */
	public String summary;

	/**
	 * 行程时间
	 */
	public String planTime;

}
