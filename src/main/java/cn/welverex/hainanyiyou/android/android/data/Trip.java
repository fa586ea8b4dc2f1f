/*
 * Public-field holder with three strings: id, name and vender_id.
 */
package cn.welverex.hainanyiyou.android.android.data;

/**
 * 行程
 */
public class Trip {
	public String id;
	// 行程标题
	public String name;
	public String vender_id;// 商家ID

}
