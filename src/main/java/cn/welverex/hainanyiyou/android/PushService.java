/*
 * Runs a started service that polls a push endpoint every 30 minutes and turns each returned
 * message into a system notification. onStartCommand calls getPushData, which creates one
 * process-wide Timer whose task launches a PushFetchTask. The task downloads the response off the
 * main thread, then onPostExecute parses it and calls initNotify for each message. initNotify
 * builds the notification around a PendingIntent from getDefaultIntent that opens WebActivity on
 * the message URL.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 此处为推送消息的后台服务
public class PushService extends Service {

	/**
	 * Static, so every instance in the process shares one polling schedule; getPushData creates it
	 * only while it is still null, so repeated start commands do not stack timers.
	 */
	static Timer timer = null;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;

	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start requests.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		getPushData();
		// START_STICKY asks the system to recreate the service after killing it, which calls
		// onStartCommand again; the null check in getPushData then decides whether a new timer is
		// needed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 为取得推送消息，在后台定时执行。
	private void getPushData() {
		if (timer == null) {
			timer = new Timer();
			// The first run is immediate (delay 0), then it repeats every 1000 * 60 * 30 =
			// 1,800,000 ms, that is 30 minutes. Each run starts a fresh PushFetchTask because an
			// AsyncTask instance can execute only once.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new PushService.PushFetchTask().execute();
				}
			}, 0, 1000 * 60 * 30);
		}
	}

	/**
	 * 初始化通知
	 */
	private void initNotify(int notificationId, String title, String subTitle, String url) {
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(title)
				.setContentText(subTitle)
				.setContentIntent(getDefaultIntent(url, Notification.FLAG_AUTO_CANCEL, notificationId))
				.setTicker("海南易游通知") // 通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
				.setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
				.setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
				.setOngoing(false)// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_ALL)// 向通知添加声音、闪灯和震动效果（使用系统默认的：alll）
				.setSmallIcon(R.drawable.logo);
		// The message id doubles as the notification id, so a message whose id is already shown
		// replaces that notification instead of adding another.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	/**
	 * 获取默认的pendingIntent
	 * 
	 * @flags属性: 在顶部常驻:Notification.FLAG_ONGOING_EVENT 点击去除：Notification.FLAG_AUTO_CANCEL
	 */
	private PendingIntent getDefaultIntent(String url, int flags, int notificationId) {
		Intent notificationIntent = new Intent(this, WebActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("url", url);
		notificationIntent.putExtra("islocation", false);
		// The notification id is also the request code, so each message keeps its own
		// PendingIntent; FLAG_UPDATE_CURRENT replaces the url extra when the same id arrives
		// again.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	/**
	 * 显示推送 GET请求提取推送数据
	 */
	public class PushFetchTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// 当前时间戳
			long date = System.currentTimeMillis() / 1000;

			HttpURLConnection httpURLConn = null;
			InputStream ips = null;

			try {
				String pushUrl = "http://push.example:8083/msg/push.php?userid=%s&date=%s";
				// The device id becomes the userid parameter, and the current time in whole
				// seconds becomes the date parameter.
				URL requestUrl = new URL(String.format(pushUrl, imei, date));
				System.out.println("======smartService====" + requestUrl);
				httpURLConn = (HttpURLConnection) requestUrl.openConnection();
				httpURLConn.setConnectTimeout(10000);
				httpURLConn.setDoInput(true);
				httpURLConn.setRequestProperty("Charset", "UTF-8");
				httpURLConn.setRequestProperty("Connection", "Keep-Alive");
				httpURLConn.setRequestMethod("GET");
				httpURLConn.setUseCaches(false);

				int currFileSize = httpURLConn.getContentLength();
				int currDownloadSize = 0;

				ips = httpURLConn.getInputStream();
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while (true) {
					// With a known Content-Length the loop stops once that many bytes are in; with
					// -1 (unknown) it reads until EOF. For a length of 2500 the reads add 1024,
					// 1024 and 452, reach 2500 and break.
					if (currFileSize >= 0 && currDownloadSize >= currFileSize)
						break;
					int hasRead = ips.read(buffer);
					if (hasRead == -1)
						break;
					currDownloadSize += hasRead;
					bytes.write(buffer, 0, hasRead);
				}
				return EncodingUtils.getString(bytes.toByteArray(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(ips);
				if (httpURLConn != null) {
					httpURLConn.disconnect();
				}
			}
			// Reached only after an exception, so onPostExecute receives null and shows nothing.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				return;
			}
			try {
				// Expects an object with a push array whose entries carry id, title, content and
				// url; a missing key throws JSONException and abandons the remaining entries.
				JSONObject jObj = new JSONObject(result);
				JSONArray pushArray = jObj.getJSONArray("push");
				// 动态的显示推送的消息
				for (int i = 0; i < pushArray.length(); i++) {
					JSONObject pushDetailObject = pushArray.getJSONObject(i);
					String id = pushDetailObject.getString("id");
					String title = pushDetailObject.getString("title");
					String subTitle = pushDetailObject.getString("content");
					String pushUrl = pushDetailObject.getString("url");
					initNotify( Integer.parseInt(id),title, subTitle, pushUrl);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

}
