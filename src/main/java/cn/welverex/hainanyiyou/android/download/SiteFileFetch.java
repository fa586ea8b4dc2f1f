package cn.welverex.hainanyiyou.android.download;

import android.os.Handler;
import android.os.Message;

import cn.welverex.hainanyiyou.android.android.data.SiteInfoBean;
import cn.welverex.hainanyiyou.android.util.Configure;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.Upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 文件下载线程: fetches SiteInfoBean's URL into its path and name, and reports to the handler
 * with Upgrade's messages: PBAR_SHOW first, PBAR_MAX (arg1 the total bytes), PBAR_UPDATE (obj
 * long[]{total, done}), then DOWNLOAD_COMPLETE, or PBAR_CANCEL when it fails or is stopped.
 * The bytes go to a ".tmp" file that takes the final name only when complete.
 */
public class SiteFileFetch extends Thread {

	private static final String TAG = SiteFileFetch.class.getSimpleName();
	// at most one progress message per this many ms
	private static final long UPDATE_INTERVAL = 200;

	private SiteInfoBean mSiteInfo;
	private Handler mHandler;
	private File mTargetFile;
	private File mTempFile;
	private volatile boolean mStop = false;

	public SiteFileFetch(SiteInfoBean bean, Handler handler) throws IOException {
		mSiteInfo = bean;
		mHandler = handler;
		File dir = new File(bean.getSFilePath());
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can not create " + dir.getAbsolutePath());
		}
		mTargetFile = new File(dir, bean.getSFileName());
		mTempFile = new File(dir, bean.getSFileName() + ".tmp");
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean complete = false;

		sendMessage(Upgrade.PBAR_SHOW, 0, null);
		try {
			URL url = new URL(mSiteInfo.getSSiteURL());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(Configure.HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(Configure.HTTP_READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http response " + code);
			}
			long total = conn.getContentLength();
			sendMessage(Upgrade.PBAR_MAX, (int) Math.max(total, 0), null);

			is = conn.getInputStream();
			fos = new FileOutputStream(mTempFile);
			byte[] buf = new byte[8192];
			long done = 0;
			long lastUpdate = 0;
			int len;
			while (!mStop && (len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				done += len;
				long now = System.currentTimeMillis();
				if (now - lastUpdate >= UPDATE_INTERVAL) {
					lastUpdate = now;
					sendMessage(Upgrade.PBAR_UPDATE, 0, new long[] { total, done });
				}
			}
			fos.close();
			fos = null;

			if (!mStop && (total < 0 || done == total)) {
				sendMessage(Upgrade.PBAR_UPDATE, 0, new long[] { total < 0 ? done : total, done });
				if (mTargetFile.exists()) {
					mTargetFile.delete();
				}
				complete = mTempFile.renameTo(mTargetFile);
			} else {
				LogUtil.i(TAG, "download stopped at " + done + " of " + total);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "download fail: " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}

		if (complete) {
			sendMessage(Upgrade.DOWNLOAD_COMPLETE, 0, null);
		} else {
			mTempFile.delete();
			sendMessage(Upgrade.PBAR_CANCEL, 0, null);
		}
	}

	/**
	 * 停止下载; the thread ends after the block being read.
	 */
	public void siteStop() {
		mStop = true;
	}

	private void sendMessage(int what, int arg1, Object obj) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what);
			msg.arg1 = arg1;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

}
