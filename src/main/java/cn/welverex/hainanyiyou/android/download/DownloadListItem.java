/*
 * Defines one string key constant per piece of state in a download list entry, so code that reads
 * and writes entries can share the same key spelling.
 */
package cn.welverex.hainanyiyou.android.download;

public class DownloadListItem {

	public static final String ITEM_SPOT_NAME = "spot_name";
	public static final String ITEM_START_DOWNLOAD = "start_download";
	public static final String ITEM_PROGRESS = "curr_progress";
	public static final String ITEM_IS_LOADING = "isloading";
	public static final String ITEM_HOW_MANY = "how_many";
	public static final String ITEM_PIC_READY = "pic_ready";
	public static final String ITEM_CODE = "code";
	public static final String ITEM_UPPER_RANGE = "upper_range";

}
