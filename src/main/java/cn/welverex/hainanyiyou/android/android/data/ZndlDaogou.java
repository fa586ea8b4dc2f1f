package cn.welverex.hainanyiyou.android.android.data;

/**
 * All fields are kept as strings, including price; nothing here parses them.
 */
public class ZndlDaogou {

	/**
	 * 产品特色
	 */
	public String productFeature;

	/**
	 * 产品名称
	 */
	public String productName;

	/**
	 * 出发时间
	 */
	public String tripTime;

	/**
	 * 价格
	 */
	public String price;

	/**
	 * 城市 出入
	 */
	public String cityInOut;

}
