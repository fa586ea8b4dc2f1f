/*
 * Starts downloads of a remote file into a local path on a background task and reports the result
 * to one listener. Each doTask call builds an anonymous RemoteResDownloadTask whose doInBackground
 * opens the connection and writes the stream to disk, and whose onPostExecute hands the result to
 * the listener on the main thread. One variant reports the saved path; the other reports a
 * caller-supplied integer mark. A listener must be set through the constructor or the setter
 * before a task finishes, because onPostExecute calls it without a null check.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class RemoteResDownloadHelper {
	
	/**
	 * No-op implementation of both callbacks, so a caller can subclass it and override only the
	 * callback it uses.
	 */
	public static class OnResReadyListener implements IOnResReadyListener {

		@Override
		public void onResReady(String localFullPath) {
		}

		@Override
		public void onResReadyWithMark(int mark) {
		}
		
	}
	
	
	public interface IOnResReadyListener {
		public void onResReady(String localFullPath);
		public void onResReadyWithMark(int mark);
	}
	
	/**
	 * Read when each task finishes, not when it starts, so replacing it with the setter also
	 * redirects tasks already running.
	 */
	private IOnResReadyListener mClientListener;
	
	public RemoteResDownloadHelper() {
	
	}
	
	public RemoteResDownloadHelper(IOnResReadyListener listener) {
		mClientListener = listener;
	}
	
	public void setOnResReadyListener(IOnResReadyListener listener) {
		mClientListener = listener;
	}
	
	
	
	public void doTask(String url, String localDir, String localName) {
		RemoteResDownloadTask asyncTask = new RemoteResDownloadTask(url, localDir, localName) {

			@Override
			protected Object doInBackground(Object... params) {
				// Stays null when any step throws, so onResReady receives null for a failed
				// download.
				String localFullPath = null;
				try {
					HttpURLConnection connection = getConnection();
					InputStream is = connection.getInputStream();
					localFullPath = writeToLocal(is);
					is.close();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return localFullPath;
			}
			
			@Override
			protected void onPostExecute(Object localFullPath) {
				mClientListener.onResReady((String)localFullPath);
			}
		};
		
		asyncTask.execute();
	}
	
	public void doTask(String url, String localDir, String localName, final int mark) {
		RemoteResDownloadTask asyncTask = new RemoteResDownloadTask(url, localDir, localName) {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					HttpURLConnection connection = getConnection();
					InputStream is = connection.getInputStream();
					writeToLocal(is);
					is.close();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The mark is returned whether or not the download succeeded, so
				// onResReadyWithMark receives the same value on failure.
				return mark;
			}
			
			@Override
			protected void onPostExecute(Object mark) {
				mClientListener.onResReadyWithMark((Integer) mark);
			}
		};
		
		asyncTask.execute();
	}
	
}
