package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

public class ZndlPoiInfo implements Serializable {
	/**
	 * Kept at 1; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public String name; // poi名称
	public String address; // poi地址
	public double latitude; // 纬度
	public double longitude; // 经度
	public String uid; // poi id
	public String phoneNum; // 电话

	public boolean hasCaterDetails; // 是否有餐馆价格，营业时间等各项可以展示
}
