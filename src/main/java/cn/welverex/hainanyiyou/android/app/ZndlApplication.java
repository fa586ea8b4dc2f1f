/*
 * Sets up the app process at startup and keeps the scenic-spot data on external storage in step
 * with a server. onCreate does nothing unless SystemUtils reports a process name. When it does, it
 * starts a one-shot location fix, resets the local database flags, initialises the Baidu map SDK,
 * creates the storage directories, registers the SDK error receiver, reads the package version,
 * opens the preferences and starts two independent syncs. One sync passes a version JSON through
 * jsonHandler to SceneTask. The other, an inline AsyncTask, compares a plain-text version. Both
 * read and write the same version key and fill the static spot collections.
 */
package cn.welverex.hainanyiyou.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.db.DbOpenHelper;
import cn.welverex.hainanyiyou.android.exception.ZndlAndroidException;
import cn.welverex.hainanyiyou.android.navi.MyLocationManager;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.HttpUtils;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.MztFile;
import cn.welverex.hainanyiyou.android.util.MztSpotDataUtils;
import cn.welverex.hainanyiyou.android.util.NetworkUtils;
import cn.welverex.hainanyiyou.android.util.SystemUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZndlApplication extends Application implements ZndlComponentContext {

	static final String TAG = ZndlApplication.class.getSimpleName();

	/**
	 * Process-wide spot and city collections. initSpotsData points them at the collections
	 * MztSpotDataUtils holds, so they stay null until one of the sync paths calls it.
	 */
	public static HashMap<String, String> mSpotFileMap;
	public static ArrayList<ZndlSpot> mSpotList;
	public static ArrayList<ZndlCity> mCityList;
	public static HashMap<String, ArrayList<ZndlSpot>> mCitySpotMap;

	private MyLocationManager mLocationManager;

	/**
	 * 运行程序时需检查key合法性，配置文件： AndroidManifest.xml
	 */
	private SDKReceiver mReceiver;

	/**
	 * Activities registered through addActivity and finished together by exit. Entries are only
	 * ever added to this list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private static ZndlApplication sSingleton;

	private SharedPreferences mSettingPreferences;
	private SharedPreferences mProfilePreferences;

	private int mVersionCode;
	private String mVersionName;
	private Config mConfig;

	/**
	 * Returns null until onCreate passes the process-name check and reaches the assignment. If
	 * that check fails, it stays null.
	 */
	public static ZndlApplication getInstance() {
		return sSingleton;
	}

	/**
	 * Runs on every startup and commits both flags as false synchronously, so each launch begins
	 * with the trip and guide database states cleared.
	 */
	private void initLocalDBState() {
		SharedPreferences sp = getSharedPreferences(
				Constants.LOCAL_DB_TRIP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(Constants.LOCAL_DB_TRIP_STATE, false);
		editor.putBoolean(Constants.LOCAL_DB_GUIDE_STATE, false);
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String processName = SystemUtils.getProcessName(this,
				android.os.Process.myPid());
		// All startup work depends on this check. If it fails, the singleton, version,
		// preferences, config and both syncs are left unset.
		if (processName != null) {
			initMyLocationData();
			initLocalDBState();
			// 同地图 SDK 一起使用时可参照下面代码初始化
			SDKInitializer.initialize(this);

			initZNDLFile();

			// 注册 SDK 广播监听者
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
			iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
			mReceiver = new SDKReceiver();
			// From here on, SDKReceiver gets the map SDK's key-check and network-error broadcasts
			// for the whole process.
			registerReceiver(mReceiver, iFilter);
			sSingleton = this;

			// If the package lookup fails, the version becomes -1 and the name an empty string, so
			// callers can tell the lookup failed.
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				mVersionCode = info.versionCode;
				mVersionName = info.versionName;
			} catch (PackageManager.NameNotFoundException ex) {
				mVersionCode = -1;
				mVersionName = "";
			}

			mConfig = new Config();
			mProfilePreferences = this.getSharedPreferences(
					PREFERENCES_PROFILE, MODE_PRIVATE);
			mSettingPreferences = this.getSharedPreferences(
					PREFERENCES_SETTING, MODE_PRIVATE);
			// Both syncs return at once. Their results arrive later on the main thread, through
			// jsonHandler and through the AsyncTask's onPostExecute.
			syncMZTSpotsFromServer();
			syncSpotsFromServer();
		}
	}

	/**
	 * 同步最新数据从服务器
	 */
	private void syncMZTSpotsFromServer() {
		// A plain thread does the blocking HTTP fetch. jsonHandler does the version comparison and
		// any follow-up on the thread that created it.
		new Thread() {
			public void run() {
				String url = "http://203.0.113.27/ver/scenever.json";
				String json = HttpUtils.http(url, null);
				// obtainMessage ties the message to jsonHandler, so sendToTarget delivers the
				// fetched text there, even when it is null.
				Message msg = jsonHandler.obtainMessage();
				msg.obj = json;
				msg.sendToTarget();
			}

		}.start();
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	/**
	 * Each call wraps the same SharedPreferences in a new object with no editor, so beginEdit and
	 * the edits that follow must be chained on one returned instance.
	 */
	public ProfilePreferences getProfilePreferences() {
		return new ProfilePreferences(mProfilePreferences);
	}

	public SettingPreferences getSettingPreferences() {
		return new SettingPreferences(mSettingPreferences);
	}

	public Config getConfig() {
		return mConfig;
	}

	/**
	 * Loads spot data through MztSpotDataUtils, then copies its four static collection references
	 * into this class's static fields. The two classes then share the same objects.
	 */
	private void initSpotsData() {
		MztSpotDataUtils.initSpotsData(this);
		mSpotFileMap = MztSpotDataUtils.mSpotFileMap;
		mSpotList = MztSpotDataUtils.mSpotList;
		mCityList = MztSpotDataUtils.mCityList;
		mCitySpotMap = MztSpotDataUtils.mCitySpotMap;
	}

	/**
	 * Creates the external-storage folders that later downloads write into, including the
	 * ZNDL/spots folder the inline sync extracts to.
	 */
	private void initZNDLFile() {
		FileUtils.createSDCardDirectory("ZNDL/banner/");
		FileUtils.createSDCardDirectory("ZNDL");
		FileUtils.createSDCardDirectory("ZNDL/download");
		FileUtils.createSDCardDirectory("ZNDL/tripplan");
		FileUtils.createSDCardDirectory("ZNDL/spots");
		FileUtils.createSDCardDirectory("ZNDL/scene/");
		FileUtils.createSDCardDirectory("ZNDL/provinces/");
		FileUtils.createSDCardDirectory("ZNDL/citys/");
		FileUtils.createSDCardDirectory("ZNDL/MZT/spots");
	}

	/**
	 * Chains beginEdit, clear and apply on one wrapper because ensureBeginEdit throws when no
	 * editor exists. It then deletes the database through DbOpenHelper.
	 */
	public void clearApplicationData() {
		getProfilePreferences().beginEdit().clear().apply();
		DbOpenHelper.deleteDatabase();
	}

	@Override
	public ZndlApplication getZndlApplication() {
		return this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e("dev", "onTerminate ------");
	}

	/**
	 * 判断解压目标是否位于指定目录内
	 */
	private static boolean isInsideDir(String baseDir, File file) throws IOException {
		// Adds a separator to the canonical base so that only real children match. With base
		// /a/spots, the path /a/spots/x.json passes, while /a/spotsX or ../ entries that resolve
		// outside fail the prefix test.
		String basePath = new File(baseDir).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	static final String PREFERENCES_PROFILE = "profile_pref";
	static final String PREFERENCES_SETTING = "setting_pref";

	/**
	 * Getters fall back to these defaults when a key is unset: terminalId null, not logged in,
	 * passphrase null, language English, groupId "999999" and dbLoad false.
	 */
	public class ProfilePreferences extends
			ZndlPreferences<ProfilePreferences> {

		public static final String PROFILE_TERMINAL_ID = "terminalId";
		public static final String PROFILE_IS_LOGINED = "isLogined";
		public static final String PROFILE_PASSPHRASE = "passphrase";
		public static final String PROFILE_LANGUAGE = "language";
		public static final String PROFILE_GROUP_ID = "groupId";
		public static final String PROFILE_IS_DB_LOAD = "dbLoad";
		public static final String LANGUAGE_CHINESE = "ch";
		public static final String LANGUAGE_ENGLISH = "en";

		public ProfilePreferences(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public String getTerminalId() {
			return sharedPreferences.getString(PROFILE_TERMINAL_ID, null);
		}

		public ProfilePreferences setTerminalId(String terminalId) {
			ensureBeginEdit();
			mEditor.putString(PROFILE_TERMINAL_ID, terminalId);
			return this;
		}

		public boolean isLogined() {
			return sharedPreferences.getBoolean(PROFILE_IS_LOGINED, false);
		}

		public ProfilePreferences setLogined(boolean isLogined) {
			ensureBeginEdit();
			mEditor.putBoolean(PROFILE_IS_LOGINED, isLogined);
			return this;
		}

		public String getPassphrase() {
			return sharedPreferences.getString(PROFILE_PASSPHRASE, null);
		}

		public ProfilePreferences setPassphrase(String passphrase) {
			ensureBeginEdit();
			mEditor.putString(PROFILE_PASSPHRASE, passphrase);
			return this;
		}

		public String getLanguage() {
			return sharedPreferences.getString(PROFILE_LANGUAGE,
					LANGUAGE_ENGLISH);
		}

		public ProfilePreferences setLanguage(String language) {
			ensureBeginEdit();
			mEditor.putString(PROFILE_LANGUAGE, language);
			return this;
		}

		public String getGroupId() {
			return sharedPreferences.getString(PROFILE_GROUP_ID, "999999");
		}

		public ProfilePreferences setGroupId(String groupId) {
			ensureBeginEdit();
			mEditor.putString(PROFILE_GROUP_ID, groupId);
			return this;
		}

		/**
		 * The stored boolean is returned boxed as Boolean.
		 */
		public Boolean getIsDbLoad() {
			return sharedPreferences.getBoolean(PROFILE_IS_DB_LOAD, false);
		}

		public ProfilePreferences setIsDbLoad(Boolean isDbLoad) {
			ensureBeginEdit();
			mEditor.putBoolean(PROFILE_IS_DB_LOAD, isDbLoad);
			return this;
		}
	}

	public class SettingPreferences extends ZndlPreferences<SettingPreferences> {
		public SettingPreferences(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}
	}

	/**
	 * A chainable wrapper over SharedPreferences. T is the subclass type, so clear and beginEdit
	 * can return the subclass for further calls. Every setter needs beginEdit first. Edits only
	 * reach storage when apply is called.
	 */
	public class ZndlPreferences<T> {

		protected SharedPreferences sharedPreferences;
		protected SharedPreferences.Editor mEditor;

		public ZndlPreferences(SharedPreferences sharedPreferences) {
			this.sharedPreferences = sharedPreferences;
		}

		public T clear() {
			ensureBeginEdit();
			mEditor.clear();
			return (T) this;
		}

		@SuppressLint("NewApi")
		public void apply() {
			ensureBeginEdit();
			// Above API level FROYO it uses the asynchronous apply. Otherwise it falls back to the
			// blocking commit.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				mEditor.apply();
			} else {
				mEditor.commit();
			}
		}

		/**
		 * Starts a new editor each time it is called, dropping any edits on the previous one that
		 * were never applied.
		 */
		public T beginEdit() {
			mEditor = sharedPreferences.edit();
			return (T) this;
		}

		/**
		 * Throws ZndlAndroidException instead of letting a setter dereference a null editor.
		 */
		public void ensureBeginEdit() {
			if (mEditor == null) {
				throw new ZndlAndroidException(
						"beginEdit() must be called before any editing");
			}
		}
	}

	/**
	 * Reads configuration from string resources at each call, so the value follows the current
	 * resource configuration.
	 */
	public class Config {

		public String getVoiceDownloadUrl() {
			return getResources().getString(R.string.cfg_voice_download_url);
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * For the key-check error it only logs. For the network error it shows a short toast on
		 * the application context.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
				LogUtil.e("dev", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
				Toast.makeText(getApplicationContext(), R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private SceneTask scenedataTask;
	/**
	 * Set to true once a SceneTask completes. After that, jsonHandler no longer starts a download,
	 * even if later messages report a different version.
	 */
	private boolean isSceneFinish;

	/**
	 * Downloads the scenic archive and unzips it into MztFile's spots directory. It then records
	 * the version, loads the spot data and announces completion.
	 */
	private class SceneTask extends AsyncTask<Integer, String, Integer> {

		@Override
		protected Integer doInBackground(Integer... param) {
			// The server version passed in is returned as is on success. Any exception replaces it
			// with -1, so onPostExecute does not store it.
			int newVer = param[0];

			HttpURLConnection httpConnection = null;
			try {
				URL url = new URL("http://203.0.113.27/ver/li.zip");
				httpConnection = (HttpURLConnection) url.openConnection();
				InputStream is = httpConnection.getInputStream();
				ZipInputStream zipIS = new ZipInputStream(is);
				String baseDir = MztFile.getSpotsDir();

				byte[] buf = new byte[1024];
				while (true) {
					ZipEntry zipEntry = zipIS.getNextEntry();
					if (zipEntry == null) {
						break;
					}
					// Directory entries are created only when they resolve inside baseDir. Entries
					// outside it are skipped silently.
					if (zipEntry.isDirectory()) {
						File dir = new File(baseDir + zipEntry.getName());
						if (isInsideDir(baseDir, dir)) {
							dir.mkdirs();
						}
						continue;
					}
					// 解压zip文件
					String name = zipEntry.getName();
					File file = new File(baseDir + name);
					if (!isInsideDir(baseDir, file)) {
						continue;
					}
					FileOutputStream fo = new FileOutputStream(file);
					// Copies the current entry in 1 KB chunks until read returns -1, which marks
					// the end of that entry.
					while (true) {
						int readBytes = zipIS.read(buf);
						if (readBytes <= 0) {
							break;
						}
						fo.write(buf, 0, readBytes);
						fo.flush();
					}
					fo.close();
				}

			} catch (Exception ex) {
				Log.e(TAG, "Read spots task exception: " + ex.getMessage());
				newVer = -1;
			} finally {
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
			return newVer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only non-negative versions are stored in the "Version" preferences. After a failure,
			// or when -100 was passed, the old value stays.
			if (result >= 0) {
				SharedPreferences sp = getApplicationContext()
						.getSharedPreferences("Version", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(Constants.SP_TAB_SPOT_VER, result);
				editor.commit();
			}
			isSceneFinish = true;
			// Runs on every completed download, successful or not, so the static collections are
			// filled from whatever is on disk.
			initSpotsData();
			Intent intent = new Intent("cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOADING_SCENIC_FINISH");
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(ZndlApplication.this.getPackageName());
			sendBroadcast(intent);
		}
	}

	/**
	 * Created while the application object is constructed, so it runs on that thread's looper.
	 * Overriding dispatchMessage handles every message sent here directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler jsonHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			SharedPreferences sp = getApplicationContext()
					.getSharedPreferences("Version", Context.MODE_PRIVATE);
			// -1 means no version has been stored yet.
			int ver = sp.getInt(Constants.SP_TAB_SPOT_VER, -1);
			Log.i(TAG, "ver = " + ver);
			// Stays -100 when the fetched text is null or lacks an integer sceneVer. That value
			// then reaches SceneTask and is never stored.
			int result = -100;

			if (msg.obj != null) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					result = jsonObject.getInt("sceneVer");
					Log.i(TAG, "serverVer = " + result);

					// Skips the download only when a version is stored, the spots directory has
					// files and the versions match. For example, stored 3 and server 3 loads local
					// data, while stored 3 and server 4 falls through to the update.
					if (ver > -1) {
						String spotsBasePath = MztFile.getSpotsDir();

						File spotsDir = new File(spotsBasePath);

						if (spotsDir.exists()) {
							File[] files = spotsDir.listFiles();

							if (files != null && files.length > 0) {
								// 如果相同则不需要更新
								if (result == ver) {
									initSpotsData();
									return;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// 更新
			if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
				Log.i(TAG, "isSceneFinish = " + isSceneFinish
						+ ";scenedataTask != null : " + (scenedataTask != null));
				if (!isSceneFinish) {// 只有不是完成的状态才需要重新更新
					if (scenedataTask != null) {
						// cancel(true) interrupts the running download. AsyncTask does not call
						// onPostExecute on a cancelled task, so only the new task finishes the
						// work.
						scenedataTask.cancel(true);
						scenedataTask = null;
					}
					// 如果网络可用才更新
					scenedataTask = new SceneTask();
					scenedataTask.execute(result);
				}
			} else {
				// 无网络时读取本地已有的数据
				initSpotsData();
			}
		}
	};

	/**
	 * A second, independent sync: it reads a one-line version and downloads the spots archive only
	 * when that version is newer than the stored one.
	 */
	private void syncSpotsFromServer() {

		System.out.println("dbg syncSpotsFromServer");
		SharedPreferences sp = getSharedPreferences("Version",
				Context.MODE_PRIVATE);
		// Reads the same key that SceneTask writes, so either sync's result affects the other's
		// comparison.
		Integer ver = sp.getInt(Constants.SP_TAB_SPOT_VER, -1);
		System.out.println("dbg  Constants.SP_TAB_SPOT_VER = " + ver);
		AsyncTask<Integer, String, Integer> task = new AsyncTask<Integer, String, Integer>() {
			@Override
			protected Integer doInBackground(Integer... param) {
				int oldVer = param[0];
				int newVer = -1;

				HttpURLConnection httpConnection = null;
				try {
					URL url = new URL(Constants.SPOTS_DATA_BASE_URL + Constants.SPOTS_VER_URL);
					System.out.println("dbg syncSpotsFromServer url = " + url);
					httpConnection = (HttpURLConnection) url.openConnection();
					InputStream is = httpConnection.getInputStream();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String verStr = reader.readLine();
					System.out.println("dbg verStr = " + verStr);
					reader.close();
					is.close();
					httpConnection.disconnect();

					// A null or non-numeric line throws NumberFormatException. The catch below
					// turns it into -1.
					newVer = Integer.parseInt(verStr);
					System.out.println("dbg newVer =  " + newVer
							+ ";oldVer = " + oldVer);

					// 如果有新版本
					if (oldVer < newVer) {
						// Reached only when the stored version is lower. For example, stored -1
						// and server "5" downloads and then stores 5.
						url = new URL(Constants.SPOTS_DATA_BASE_URL + Constants.SPOTS_FILE_URL);
						System.out.println("dbg url =  " + url);
						httpConnection = (HttpURLConnection) url
								.openConnection();
						is = httpConnection.getInputStream();

						ZipInputStream zipIS = new ZipInputStream(is);
						String sysRootDir = FileUtils
								.getSDCardRootDirectory().getPath();
						// Unlike SceneTask, this extracts into ZNDL/spots under the external
						// storage root.
						String baseDir = sysRootDir + "/" + "ZNDL/spots"
								+ "/";

						byte[] buf = new byte[1024];
						while (true) {
							ZipEntry zipEntry = zipIS.getNextEntry();
							if (zipEntry == null) {
								break;
							}
							if (zipEntry.isDirectory()) {
								File dir = new File(baseDir + zipEntry.getName());
								if (isInsideDir(baseDir, dir)) {
									dir.mkdirs();
								}
								continue;
							}
							// 解压zip文件
							String name = zipEntry.getName();
							File file = new File(baseDir + name);
							if (!isInsideDir(baseDir, file)) {
								continue;
							}
							FileOutputStream fo = new FileOutputStream(file);
							while (true) {
								int readBytes = zipIS.read(buf);
								if (readBytes <= 0) {
									break;
								}
								fo.write(buf, 0, readBytes);
								fo.flush();
							}
							fo.close();
						}
					} else {
						// A version that is not newer returns -1, so onPostExecute leaves the
						// stored version as it is.
						newVer = -1;
					}
				} catch (Exception ex) {
					Log.e(TAG, "Read spots task exception: " + ex.getMessage());
					newVer = -1;
				} finally {
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
				return newVer;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result >= 0) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(Constants.SP_TAB_SPOT_VER, result);
					editor.commit();
				}
				// Sent whether or not anything was downloaded.
				Intent intent = new Intent("com.smart.xjy.notify.SPOTS_SYNC_FINISHED");
				sendBroadcast(intent);
			}
		};
		task.execute(ver);
	}

	/**
	 * Requests a single location fix. The first non-null result stops locating and is stored in
	 * MyLocationManager as the app's location data.
	 */
	private void initMyLocationData() {
		if (mLocationManager == null) {
			mLocationManager = MyLocationManager.getInstance(this);
		}
		mLocationManager.startLocating(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (bdLocation != null) {
					mLocationManager.stopLocating();
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(bdLocation.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100).latitude(bdLocation.getLatitude())
							.longitude(bdLocation.getLongitude()).build();
					LogUtil.e(TAG, "initMyLocationData Longitude == "
							+ bdLocation.getLongitude() + " latitude == "
							+ bdLocation.getLatitude());
					mLocationManager.setAppLocData(locData);
				}
			}
		});
	}

	/**
	 * 定位客户端: the one MyLocationManager holds.
	 */
	public LocationClient getLocationClient() {
		// Creates the manager lazily, so this works even if onCreate skipped initMyLocationData.
		if (mLocationManager == null) {
			mLocationManager = MyLocationManager.getInstance(this);
		}
		return mLocationManager.getLocationClient();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every non-null registered activity, then ends the whole process with
	 * System.exit(0).
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		System.exit(0);
	}
}
