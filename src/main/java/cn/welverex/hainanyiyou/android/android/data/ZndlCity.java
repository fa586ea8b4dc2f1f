package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

/**
 * 城市: name and code, from the Name and Code tags of city.xml.
 */
public class ZndlCity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String code;

	public ZndlCity() {
	}

	public ZndlCity(String name, String code) {
		this.name = name;
		this.code = code;
	}

}
