/*
 * Builds external-storage locations for spots data: getSpotsDir returns the spots directory path
 * with a trailing '/', and getSdRootFile resolves a name against the storage root.
 */
package cn.welverex.hainanyiyou.android.util;

import java.io.File;

/**
 *	@desc: 创建文件路径辅助类
 */
public class MztFile {
	
	public static final String SD_DIRECTORY_ZNDL_DOWNLOAD = "ZNDL/MZT/download";
	public static final String MZT_SPOTS = "ZNDL/MZT/spots";
	
	public static String getSpotsDir() {
		return FileUtils.getSDCardRootDirectory().getPath() + "/" + MZT_SPOTS + "/";
	}
	
	public static File getSdRootFile(String filename) {
		return new File(FileUtils.getSDCardRootDirectory(), filename);
	}
	
	
}
