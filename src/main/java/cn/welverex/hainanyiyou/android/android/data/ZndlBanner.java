/*
 * Holds the picture name for one banner, with a plain getter and setter.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlBanner {
	private String picName;

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picname) {
		this.picName = picname;
	}
}
