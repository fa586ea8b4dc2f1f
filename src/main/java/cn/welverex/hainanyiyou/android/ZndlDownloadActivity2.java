/*
 * Shows the spot audio packs for the first city, read from local XML on external storage, and lets
 * each row fetch its numbered MP3 files over HTTP on a background thread. onCreate parses the city
 * and download XML into ZndlSpotDownload records, getListData turns each record into a mutable
 * map, and the adapter renders those maps. A DownloadThread posts progress as Messages through
 * sendMessage to mHandler. The handler writes the values into that row's map on the main thread
 * and asks the adapter to redraw the row if it is on screen. The activity and the adapter share
 * the same map list, so both see every update.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpotDownload;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class ZndlDownloadActivity2 extends Activity {
	public static final String TAG = ZndlDownloadActivity2.class.getName();
	/**
	 * Message.what codes, listed in the order one download sends them: STARTING from the click,
	 * START once sizes are summed, DOWNLOADING per buffer read, and COMPLETE at the end. Only
	 * COMPLETE clears the row's loading state.
	 */
	public static final int FLAG_DOWNLOAD_STARTING = 0;
	public static final int FLAG_DOWNLOAD_START = 1;
	public static final int FLAG_DOWNLOADING = 2;
	public static final int FLAG_DOWNLOAD_COMPLETE = 3;
	/**
	 * Created in initHandler on the main thread, so handleMessage runs there; DownloadThread posts
	 * to it and never touches views itself.
	 */
	private Handler mHandler;

	private ListView listViewDownload;
	/**
	 * One map per spot row, keyed spot_name, code, how_many, curr_progress, upper_range and
	 * isloading; this same list instance is handed to the adapter.
	 */
	private List<Map<String, Object>> mItemList = null;
	private MyDownLoadListAdapter mListAdapter = null;
	/**
	 * Starts empty, so if the XML reading below fails the list simply shows no rows.
	 */
	private List<ZndlSpotDownload> spotDownloadList = new ArrayList<ZndlSpotDownload>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		// Must run before any row can be clicked, because clicks and download threads send to
		// mHandler.
		initHandler();

		String sysRootDir = FileUtils.getSDCardRootDirectory().getPath();
		String baseDir = sysRootDir + "/" + "ZNDL/spots" + "/";
		// Any failure here, such as a missing file or an empty city list, is only logged and
		// leaves spotDownloadList as it was.
		try {
			FileInputStream cityFileStream = new FileInputStream(new File(baseDir + Constants.SPOTS_FILE_CITY + Constants.SPOTS_FILE_POSTFIX));
			ArrayList<ZndlCity> cityList = XmlParserUtils.getCityData(cityFileStream);

			// Only the first city is used; its download file name is the download prefix, that
			// city's code and the shared postfix.
			FileInputStream downloadFileStream = new FileInputStream(new File(baseDir + Constants.SPOTS_DOWNLOAD_PREFIX + cityList.get(0).code + Constants.SPOTS_FILE_POSTFIX));
			spotDownloadList = XmlParserUtils.getSpotDownloadData(downloadFileStream);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}

		listViewDownload = (ListView) findViewById(R.id.listDaolanVoice);
		mItemList = getListData();
		mListAdapter = new MyDownLoadListAdapter(ZndlDownloadActivity2.this, mItemList);
		// updateView needs the ListView to turn adapter positions into on-screen child views.
		mListAdapter.setListView(listViewDownload);
		listViewDownload.setAdapter(mListAdapter);
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Unpacks what sendMessage packed: arg1 is the row position, arg2 the bytes done
				// so far and obj the boxed total.
				int position = msg.arg1;
				int progress = msg.arg2;
				int max = (Integer) msg.obj;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) mItemList.get(position);
				map.put("curr_progress", progress);
				map.put("upper_range", max);
				// Progress and range are stored for every code above; the switch only decides
				// whether the row counts as loading.
				switch (msg.what) {
				case FLAG_DOWNLOAD_STARTING:
					map.put("isloading", true);
					break;
				case FLAG_DOWNLOAD_START:
					map.put("isloading", true);
					break;
				case FLAG_DOWNLOADING:
					map.put("isloading", true);
					break;
				case FLAG_DOWNLOAD_COMPLETE:
					map.put("isloading", false);
					break;
				}
				mItemList.set(position, map);
				mListAdapter.updateView(position);
			}
		};
	}

	/**
	 * Static so that both the click listener and DownloadThread can use it; max is autoboxed into
	 * obj as an Integer, which handleMessage casts back.
	 */
	private static void sendMessage(Handler handler, int flag, int position, int progress, int max) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = position;
		msg.arg2 = progress;
		msg.obj = max;
		handler.sendMessage(msg);
	}

	/**
	 * Every row starts idle, at progress 0 of 100, until a click changes it.
	 */
	private List<Map<String, Object>> getListData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (ZndlSpotDownload spotDownload : spotDownloadList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("spot_name", spotDownload.name);
			map.put("code", spotDownload.code);
			map.put("how_many", spotDownload.howmany);
			map.put("curr_progress", 0);
			map.put("upper_range", 100);
			map.put("isloading", false);
			list.add(map);
		}
		return list;
	}

	/**
	 * Binds row maps to recycled item views through a view holder; updateView lets handler
	 * messages redraw one visible row without rebuilding the whole list.
	 */
	private class MyDownLoadListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> list;
		private ListView listView;

		public MyDownLoadListAdapter(Context context, List<Map<String, Object>> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setListView(ListView listView) {
			this.listView = listView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * true shows the normal background with the label "下载" (download) and allows clicks; false
		 * shows the disabled background with "下载中" (downloading) and blocks clicks, so a loading
		 * row cannot start a second thread.
		 */
		private void changeButtonStyle(Button btn, boolean enabled) {
			if (enabled) {
				btn.setBackgroundResource(R.drawable.btn_download_normal);
				btn.setText("下载");
			} else {
				btn.setBackgroundResource(R.drawable.btn_download_disabled);
				btn.setText("下载中");
			}
			btn.setEnabled(enabled);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadListViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.download_list_item, null);
				viewHolder = new DownloadListViewHolder();
				viewHolder.textSpotName = (TextView) convertView.findViewById(R.id.textSpotName);
				viewHolder.btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
				viewHolder.pgBar = (ProgressBar) convertView.findViewById(R.id.pgBarDownload);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DownloadListViewHolder) convertView.getTag();
			}

			@SuppressWarnings("unchecked")
			HashMap<String, Object> itemData = (HashMap<String, Object>) list.get(position);
			// Every map always holds a Boolean here, because getListData seeds it and
			// handleMessage writes it on every message.
			boolean isLoading = (Boolean) itemData.get("isloading");
			viewHolder.textSpotName.setText((String) list.get(position).get("spot_name"));

			final ProgressBar pgBar = viewHolder.pgBar;
			pgBar.setMax((Integer) itemData.get("upper_range"));
			pgBar.setProgress((Integer) itemData.get("curr_progress"));
			if (isLoading) {
				pgBar.setVisibility(View.VISIBLE);
			} else {
				pgBar.setVisibility(View.GONE);
			}

			final Button btn = viewHolder.btnDownload;
			// The position is stored on the button because the listener reads it back at click
			// time; a recycled view gets the current row's position on each bind.
			btn.setTag(Integer.valueOf(position));
			changeButtonStyle(btn, !isLoading);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view changes at once for feedback. The STARTING message then marks the
					// map as loading, so a later rebind keeps that state, and only after that does
					// the thread start.
					pgBar.setProgress(0);
					pgBar.setVisibility(View.VISIBLE);
					changeButtonStyle(btn, false);
					sendMessage(mHandler, FLAG_DOWNLOAD_STARTING, (Integer) btn.getTag(), 0, 100);
					new DownloadThread(list, (Integer) v.getTag()).start();
				}
			});

			return convertView;
		}

		/**
		 * Turns an adapter position into a child index by subtracting the first visible position:
		 * position 7 with first visible 5 is child 2. Rows off screen are skipped and pick up
		 * their map values in getView when scrolled back in.
		 */
		public void updateView(int position) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			int lastVisiblePos = listView.getLastVisiblePosition();
			if (position >= firstVisiblePos && position <= lastVisiblePos) {
				int offset = position - firstVisiblePos;
				View view = listView.getChildAt(offset);
				DownloadListViewHolder viewHolder = (DownloadListViewHolder) view.getTag();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> itemData = (HashMap<String, Object>) list.get(position);
				boolean isLoading = (Boolean) itemData.get("isloading");
				if (isLoading) {
					viewHolder.pgBar.setVisibility(View.VISIBLE);
					viewHolder.pgBar.setMax((Integer) itemData.get("upper_range"));
					viewHolder.pgBar.setProgress((Integer) itemData.get("curr_progress"));
					changeButtonStyle(viewHolder.btnDownload, false);
				} else {
					viewHolder.pgBar.setVisibility(View.GONE);
					viewHolder.btnDownload.setEnabled(true);
					changeButtonStyle(viewHolder.btnDownload, true);
				}
			}
		}

		private class DownloadListViewHolder {
			TextView textSpotName;
			Button btnDownload;
			ProgressBar pgBar;
		}
	}

	/**
	 * Runs one row's whole download off the main thread. A first pass picks the files to fetch and
	 * sums their sizes, then a second pass streams each one into a temp file and renames it.
	 */
	private class DownloadThread extends Thread {
		List<Map<String, Object>> list = null;
		int position;

		public DownloadThread(List<Map<String, Object>> list, int position) {
			this.list = list;
			this.position = position;
		}

		@Override
		public void run() {
			downloadFile(list, position);
		}

		private void downloadFile(List<Map<String, Object>> list, int position) {
			// how_many is the count of numbered files for this spot; the indexes run from 1 to
			// that count.
			final int fileNum = (Integer) list.get(position).get("how_many");
			final String code = (String) list.get(position).get("code");
			final List<Map<String, String>> urlList = new ArrayList<Map<String, String>>();
			final int totalFileSize;

			// Collect the files whose local length differs from the remote one
			int theFileLength = 0;
			for (int i = 1; i <= fileNum; i++) {
				// The name joins a fixed prefix, the spot code and a three-digit zero-padded
				// index, so for i = 7 it ends in 007.mp3.
				String fileName = String.format("460200%s%03d.mp3", code, i);
				String downloadUrl = String.format("%s%s", "http://storage.example/spotaudio", fileName);
				final String filePath = "ZNDL/download/" + fileName;
				HttpURLConnection httpURLConn = null;
				try {
					URL url = new URL(downloadUrl);
					httpURLConn = (HttpURLConnection) url.openConnection();
					httpURLConn.setConnectTimeout(10000);
					httpURLConn.setDoInput(true);
					httpURLConn.setRequestProperty("Charset", "UTF-8");
					httpURLConn.setRequestProperty("Connection", "Keep-Alive");
					httpURLConn.setRequestMethod("GET");
					httpURLConn.setUseCaches(false);
					// Reading the content length issues the request. A file whose local length
					// already matches adds nothing to the total and is not downloaded again.
					if (FileUtils.SDCardFileLength(filePath) != httpURLConn.getContentLength()) {
						theFileLength += httpURLConn.getContentLength();
						Map<String, String> map = new HashMap<String, String>();
						map.put("url", downloadUrl);
						map.put("filename", fileName);
						urlList.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (httpURLConn != null) {
						httpURLConn.disconnect();
					}
				}
			}
			totalFileSize = theFileLength;
			Log.w(TAG, "Total File Length: " + totalFileSize);

			// START resets the bar to 0, with the summed byte count as its maximum.
			sendMessage(mHandler, FLAG_DOWNLOAD_START, position, 0, totalFileSize);

			// A single 51200-byte buffer is reused for every file.
			final int BUFFER_SIZE = 1024 * 50;
			byte[] buffer = new byte[BUFFER_SIZE];
			// Counts bytes across all files so the bar shows overall progress: with files of 300
			// and 200 bytes the total is 500, and after the first file the bar reads 300 of 500.
			int totalDownloadSize = 0;
			for (int i = 0; i < urlList.size(); i++) {
				String saveFilePath = "ZNDL/download/" + urlList.get(i).get("filename");
				String tempFilePath = saveFilePath + ".temp";
				// Removes any leftover temp file, so the appends below start from an empty file.
				FileUtils.deleteSDCardFile(tempFilePath);
				HttpURLConnection httpURLConn = null;
				InputStream ips = null;
				try {
					URL url = new URL(urlList.get(i).get("url"));
					httpURLConn = (HttpURLConnection) url.openConnection();
					httpURLConn.setConnectTimeout(10000);
					httpURLConn.setReadTimeout(30000);
					httpURLConn.setDoInput(true);
					httpURLConn.setRequestProperty("Charset", "UTF-8");
					httpURLConn.setRequestProperty("Connection", "Keep-Alive");
					httpURLConn.setRequestMethod("GET");
					httpURLConn.setUseCaches(false);

					// This is -1 when the server sends no Content-Length.
					final int currFileSize = httpURLConn.getContentLength();
					int currDownloadSize = 0;
					ips = httpURLConn.getInputStream();
					// Reading stops at Content-Length or at end of stream, whichever comes first;
					// without a Content-Length, at end of stream.
					while (currFileSize < 0 || currDownloadSize < currFileSize) {
						int hasRead = ips.read(buffer);
						if (hasRead == -1) {
							break;
						}
						currDownloadSize += hasRead;
						FileUtils.appendSDCardFile(tempFilePath, buffer, hasRead);
						totalDownloadSize += hasRead;
						// One progress message is sent per buffer read, each carrying the running
						// total across files.
						sendMessage(mHandler, FLAG_DOWNLOADING, position, totalDownloadSize, totalFileSize);
					}
					// The final name appears only by rename after a whole file is read. On an
					// exception the temp file is deleted instead.
					if (currFileSize < 0 || currDownloadSize == currFileSize) {
						FileUtils.renameSDCardFile(tempFilePath, saveFilePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					FileUtils.deleteSDCardFile(tempFilePath);
				} finally {
					IOUtils.closeQuietly(ips);
					if (httpURLConn != null) {
						httpURLConn.disconnect();
					}
				}
			}
			// Sent after the loop whether or not each file succeeded, so the row always returns to
			// idle. A new click then refetches only the files whose length still differs.
			sendMessage(mHandler, FLAG_DOWNLOAD_COMPLETE, position, totalDownloadSize, totalFileSize);
		}
	}
}
