/*
 * Table and column names for recording a downloaded file by id, with its total size and downloaded
 * size; Tables reuses _TABLE.
 */
package cn.welverex.hainanyiyou.android.db;

public class DaolanVoiceDownloadColumns {
	public static final String _ID = "_id";
	public static final String _TABLE = "zndl_tb_daolan_voice_download";
	public static final String FILE_ID = "file_id";
	public static final String FILE_SIZE_TOTAL = "file_size_total";
	public static final String FILE_SIZE_DOWNLOADED = "file_size_downloaded";
}
