/*
 * Reads, writes, deletes and lists files in two places. App-private internal storage is addressed
 * by a Context and a bare name, and external storage by a path relative to its root. Internal
 * methods report failure as false or null, while external writes rethrow any failure as a bare
 * IOException. Recursive delete and listing strip SD_CARD_ROOT_PATH from child paths to recurse
 * with root-relative names. The file also decodes stored images and copies a bundled asset out.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * SD卡上文件的读写处理工具类
 */
public class FileUtils {
	// 存储卡根目录的绝对路径
	public static final String SD_CARD_ROOT_PATH = getSDCardRootAbsolutePath();
	
	/**
	 * 判断SDCard是否可用
	 * @return
	 */
	public static boolean isSDCardReady() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
	}

	/**
	 * 获取sdcard根目录
	 * @return
	 */
	public static File getSDCardRootDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 获取sdcard根目录的绝对路径
	 * @return
	 */
	public static String getSDCardRootAbsolutePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 判断SD卡上的空余空间是否足够
	 * @param dataSize 数据大小
	 * @return
	 */
	public static boolean isAvailableSpace(int dataSize) {
		// Free space is available blocks times block size, computed in long. For example, 100000
		// blocks of 4096 bytes gives 409600000 bytes, which is compared with dataSize. The result
		// is false when storage is not mounted.
		boolean ret = false;
		if(isSDCardReady()){
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			long availableSpare = blocks * blockSize;
			if (availableSpare >= dataSize) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 判断文件是否存在
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static boolean fileExists(Context context, String fileName) {
		// getFileStreamPath resolves the name inside the app's private files directory, where
		// openFileOutput also writes.
		File file = context.getFileStreamPath(fileName);
		return file.exists();
	}

	/**
	 * 追加方式写文件
	 * @param context
	 * @param fileName
	 * @param data
	 * @param length
	 * @return
	 */
	public static boolean appendFile(Context context, String fileName, byte[] data, int length) {
		// Any exception, including a length larger than data, is swallowed and reported as false;
		// the stream is closed either way.
		boolean ret = true;
		FileOutputStream fops = null;
		try {
			fops = context.openFileOutput(fileName, Context.MODE_APPEND);
			fops.write(data, 0, length);
		} catch (Exception e) {
			ret = false;
		} finally {
			IOUtils.closeQuietly(fops);
		}
		return ret;
	}

	/**
	 * 写文件
	 * @param context
	 * @param fileName
	 * @param data
	 * @param length
	 * @return
	 */
	public static boolean writeFile(Context context, String fileName, byte[] data, int length) {
		boolean ret = true;
		FileOutputStream fops = null;
		try {
			// MODE_PRIVATE replaces existing content, unlike appendFile's MODE_APPEND.
			fops = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fops.write(data, 0, length);
		} catch (Exception e) {
			ret = false;
		} finally {
			IOUtils.closeQuietly(fops);
		}
		return ret;
	}

	/**
	 * 读取文件
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static byte[] readFile(Context context, String fileName) {
		byte[] buffer = null;
		FileInputStream fips = null;
		try {
			fips = context.openFileInput(fileName);
			// The buffer is sized from available() and filled by one read call; on any exception,
			// such as a missing file, the result stays null.
			buffer = new byte[fips.available()];
			fips.read(buffer);
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(fips);
		}
		return buffer;
	}

	/**
	 * 删除文件
	 * @param context
	 * @param fileName
	 */
	public void deleteFile(Context context, String fileName) {
		context.deleteFile(fileName);
	}

	/**********************************************************************************************
	 * 以下为和SD卡有关的文件读写方法
	 */

	/**
	 * SDCard上的文件是否存在
	 * @param fileName
	 * @return
	 */
	public static boolean SDCardFileExists(String fileName) {
		File file = new File(getSDCardRootDirectory(), fileName);
		return file.exists();
	}

	/**
	 * SDCard上文件的大小
	 * @param fileName
	 * @return
	 */
	public static long SDCardFileLength(String fileName) {
		File file = new File(getSDCardRootDirectory(), fileName);
		return file.length();
	}

	/**
	 * SDCard上追加内容
	 * @param fileName
	 * @param data
	 * @param length
	 * @throws IOException
	 */
	public static void appendSDCardFile(String fileName, byte[] data, int length) throws IOException {
		File file = null;
		RandomAccessFile accessFile = null;
		try {
			file = new File(getSDCardRootDirectory(), fileName);
			// Mode "rw" creates the file if absent; seeking to its length puts the write after the
			// existing bytes.
			accessFile = new RandomAccessFile(file, "rw");
			accessFile.seek(file.length());
			accessFile.write(data, 0, length);
		} catch (Exception e) {
			// The caught exception is not attached; callers get an IOException with no message or
			// cause.
			throw new IOException();
		} finally {
			IOUtils.closeQuietly(accessFile);
		}
	}

	/**
	 * 写SDCard文件
	 * @param fileName
	 * @param data
	 * @param length
	 * @throws IOException
	 */
	public static void writeSDCardFile(String fileName, byte[] data, int length) throws IOException {
		File file = null;
		FileOutputStream fops = null;
		try {
			file = new File(getSDCardRootDirectory(), fileName);
			// A FileOutputStream opened without append truncates existing content.
			fops = new FileOutputStream(file);
			fops.write(data, 0, length);
		} catch (Exception e) {
			throw new IOException();
		} finally {
			IOUtils.closeQuietly(fops);
		}
	}

	/**
	 * 写SDCard文件
	 * @param fileName
	 * @param data
	 * @throws IOException
	 */
	public static void writeSDCardFile(String fileName, String data) throws IOException {
		File file = null;
		FileOutputStream fops = null;
		try {
			file = new File(getSDCardRootDirectory(), fileName);
			fops = new FileOutputStream(file);
			fops.write(data.getBytes());
		} catch (Exception e) {
			throw new IOException();
		} finally {
			IOUtils.closeQuietly(fops);
		}
	}
	
	/**
	 * 读SDCard上文件
	 * @param fileName
	 * @return
	 */
	public static byte[] readSDCardFile(String fileName) {
		File file = null;
		byte[] buffer = null;
		FileInputStream fips = null;
		try {
			file = new File(getSDCardRootDirectory(), fileName);
			fips = new FileInputStream(file);
			buffer = new byte[fips.available()];
			fips.read(buffer);
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(fips);
		}
		return buffer;
	}

	/**
	 * 在SDCard上创建目录
	 * @param directory
	 */
	public static void createSDCardDirectory(String directory) {
		File file = new File(getSDCardRootDirectory(), directory);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 删除SDCard上的文件(夹)
	 * @param fileName
	 */
	public static void deleteSDCardFile(String fileName) {
		File file = new File(getSDCardRootDirectory(), fileName);
		// Works depth-first: children are deleted before their directory, because File.delete
		// removes only empty directories. A path that does not exist is neither a file nor a
		// directory and is ignored.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			for (File fi : fileList) {
				// Turns the child's absolute path back into a root-relative one, for example
				// "<root>/a/b.txt" becomes "a/b.txt", so recursion uses the same API.
				deleteSDCardFile(fi.getPath().replace(SD_CARD_ROOT_PATH + "/", ""));
			}
			file.delete();
		}
	}

	/**
	 * 修改SDCard上的文件(夹)名(位置)
	 * @param oldFileName
	 * @param newFileName
	 */
	public static void renameSDCardFile(String oldFileName, String newFileName) {
		File oldFile = new File(getSDCardRootDirectory(), oldFileName);
		File newFile = new File(getSDCardRootDirectory(), newFileName);
		// An existing target, whether a file or a whole directory tree, is deleted first so
		// renameTo can take its name.
		if (newFile.exists()) { // 若果目标名称SDCard上已存在
			deleteSDCardFile(newFileName);
		}
		oldFile.renameTo(newFile);
	}

	/**
	 * 获取目录下所有文件(包括子目录中的文件)路径名列表
	 * @param path
	 */
	public static void getSDCardFileList(String path, List<String> fileList) {
		File file = new File(getSDCardRootDirectory(), path);
		// 如果是文件，添加到文件列表
		if (file.isFile()) {
			fileList.add(path);
		}
		// 如果是目录，递归判断其中的文件
		if (file.isDirectory()) {
            File[] files = file.listFiles();
            for(File fi:files){
            	getSDCardFileList(fi.getPath().replace(SD_CARD_ROOT_PATH + "/", ""), fileList);
            }
        } 
	}
	
	public static void createCacheDir(String path) {
		// Takes an absolute path, not one relative to the external storage root.
		File f = new File(path);
		f.mkdirs();
	}
	
	public static Bitmap readImageFromStorage(String fileDir, String fileName) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(fileDir + "/" + fileName); // 尝试加载成功返回bitmap对象
	}
	
	public static boolean isExternalStorageReady() {
		return "mounted".equalsIgnoreCase(Environment.getExternalStorageState());
	} 
	
	public static void copyBigDataToSD(Context context, String strOutFileName) throws IOException {  
        InputStream myInput;  
        // Copies the asset share.png in 1024-byte chunks until read returns -1; strOutFileName is
        // an absolute path that is created or truncated.
        OutputStream myOutput = new FileOutputStream(strOutFileName);  
        myInput = context.getAssets().open("share.png"); // 参数圖片在assets下的名稱
        byte[] buffer = new byte[1024];  
        int length = myInput.read(buffer);  
        while (length > 0)  {  
            myOutput.write(buffer, 0, length);  
            length = myInput.read(buffer);  
        }  
        
       myOutput.flush();  
       myInput.close();  
       myOutput.close();          
    }  
}
