/*
 * Holds a file id and its downloaded and total sizes, all as strings.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlFileDownloadInfo {

	/**
	 * 文件的唯一标识
	 */
	public String fileId;
	/**
	 * 已下载的大小
	 */
	public String fileSizeDownload;
	public String fileSizeTotal;

}
