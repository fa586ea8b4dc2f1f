/*
 * Abstract AsyncTask base that holds a source URL and a target directory and file name, and gives
 * subclasses the two steps of a download: getConnection opens the URL, and writeToLocal copies a
 * stream into the target file. Subclasses supply doInBackground and decide how results are
 * reported.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class RemoteResDownloadTask extends AsyncTask<Object, Object, Object> {

	private static String LOG_TAG = RemoteResDownloadTask.class.getSimpleName();
	
	private String mUrl;
	private String mLocalDir;
	private String mLocalName;
	
	private byte[] mBuff;
		
	
	public RemoteResDownloadTask(String url, String localDir, String localName) {
		mUrl = url;
		mLocalDir = localDir;
		mLocalName = localName;
		mBuff = new byte[512];
	}
	
	protected HttpURLConnection getConnection() throws Exception {
		try {				
			URL url = new URL(mUrl);
			return (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			throw e;
		}
	}	
	
	protected String writeToLocal(InputStream is) throws Exception {
		// The directory and name are concatenated with no separator added, so the directory must
		// end with one; for example "/data/res/" plus "a.mp3" gives "/data/res/a.mp3".
		String fullPath = mLocalDir + mLocalName;
		if (is != null) {
			try {
				FileOutputStream fos = new FileOutputStream(new File(fullPath));
				int len = 0;
				// Copies in chunks of up to 512 bytes through the task's own buffer until read
				// returns -1 at end of stream.
				while ((len = is.read(mBuff)) != -1) {
					fos.write(mBuff, 0, len);
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				Log.w(LOG_TAG, "writeToLocal exception : " + e.getMessage());
				throw e;
			}
		}
		return fullPath;
	}
	
}
