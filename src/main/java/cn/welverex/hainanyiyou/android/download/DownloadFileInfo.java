/*
 * Mutable holder of a download's ID, state, total and downloaded sizes.
 */
package cn.welverex.hainanyiyou.android.download;

public class DownloadFileInfo {
	public int totalSize;
	public int downloadSize;
	public int downloadID;
	public int downloadState;
}
