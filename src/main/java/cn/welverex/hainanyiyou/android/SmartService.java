/*
 * Runs as a long-lived Android service that keeps location fixes coming, plays guide audio for
 * nearby spots and sub-spots, and pushes sale, promotion and weather broadcasts to clients. A
 * repeating alarm sends COMMAND_LOCATING_UPDATE, which CommandReceiver turns into a location
 * request. MyLocationListener stores each fix, broadcasts it, and when auto guide is ON runs
 * checkSpots and then checkSubSpots to find the nearest point within its radius and play its
 * audio. AsyncTasks fetch data off the main thread and hand results back through mMyHandler or
 * static fields, while runnables posted to that handler reschedule themselves. Many fields are
 * static, so their values outlive one service instance.
 */
package cn.welverex.hainanyiyou.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.android.data.IXmlParser;
import cn.welverex.hainanyiyou.android.android.data.PromotionDataHelper;
import cn.welverex.hainanyiyou.android.android.data.PromotionItem;
import cn.welverex.hainanyiyou.android.android.data.SaleData;
import cn.welverex.hainanyiyou.android.android.data.SaleXmlDataHelper;
import cn.welverex.hainanyiyou.android.android.data.WeatherData;
import cn.welverex.hainanyiyou.android.android.data.WeatherDataHelper;
import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlLocation;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.geo.TouristMap;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SmartService extends Service {
	/**
	 * Two-valued switch used both for the auto guide (mAutoGuideState) and for the trip guide
	 * (mTripGuideState); it is persisted as a boolean where ON maps to true.
	 */
	public enum AutoGuideState {
		ON, OFF
	}

	/**
	 * Each constant holds the repeating-alarm period in milliseconds that setupLocScanInterval
	 * applies; for example VERYHIGH is 5 * 1000 = 5000 ms and ULTRALOW is 30 * 60 * 1000 =
	 * 1,800,000 ms (30 minutes).
	 */
	public enum LocScanLevel {
		ULTRAHIGH(2 * 1000), VERYHIGH(5 * 1000), HIGH(10 * 1000), MIDDLE(30 * 1000), LOW(
				60 * 1000), VERYLOW(10 * 60 * 1000), ULTRALOW(30 * 60 * 1000);

		private int mValue;

		LocScanLevel(int milliseconds) {
			mValue = milliseconds;
		}

		public int getValue() {
			return mValue;
		}
	}

	/**
	 * Dispatches on the intent action; AUTOGUIDE_ON, AUTOGUIDE_OFF and WIFI_HOTSPOT are in the
	 * filter but match no branch here, so they pass through with no effect.
	 */
	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds the prompt paths relative to the SD card root first, then absolute, e.g.
			// "<sdcard root>/ZNDL/spots/nav.mp3".
			String rootNavPath = String.format("%s/%s",
					"ZNDL/spots", "nav.mp3");
			String rootNonNavPath = String.format("%s/%s",
					"ZNDL/spots", "nonNav.mp3");
			String navPath = String.format("%s/%s",
					FileUtils.getSDCardRootAbsolutePath(), rootNavPath);
			String nonNavPath = String.format("%s/%s",
					FileUtils.getSDCardRootAbsolutePath(), rootNonNavPath);
			// Turns auto guide off, persists it and stops the player, but unlike stopAudio it
			// leaves the location alarm at its current period.
			if ("com.smart.xjy.command.COMMADN_STOP_PLAY".equalsIgnoreCase(intent.getAction())) {
				mAutoGuideState = AutoGuideState.OFF;
				writeGuideStateToLocalDB(mAutoGuideState);
				mSoundPlayer.stop();
			} else if ("com.smart.xjy.command.SWITCH_LOCATION_STATE".equals(intent
					.getAction())) {
				// Toggles the guide: ON calls stopAudio (player stop, 30-minute scans, OFF
				// persisted) and then plays the non-nav prompt; OFF calls startAudio (5-second
				// scans, ON persisted) and then plays the nav prompt. The prompt starts after the
				// state change, so the stop inside stopAudio cannot cut it off.
				switch (mAutoGuideState) {
				case ON:
					stopAudio();
					try {
						mSoundPlayer.setSoundSource(nonNavPath);
						mSoundPlayer.asyncPlay();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case OFF:
					startAudio();
					try {
						mSoundPlayer.setSoundSource(navPath);
						mSoundPlayer.asyncPlay();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"play introduce wrong", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}

				// Reads mAutoGuideState after the toggle, so a switch from OFF sends AUTOGUIDE_ON.
				Intent notifyIntent = new Intent(
						mAutoGuideState == AutoGuideState.ON ? "com.smart.xjy.notify.AUTOGUIDE_ON"
								: "com.smart.xjy.notify.AUTOGUIDE_OFF");
				notifyClients(notifyIntent);
			} else if ("com.smart.xjy.command.CHANGE_LOC_SCAN_LEVEL".equals(intent
					.getAction())) {
				// The extra is keyed by LocScanLevel's full class name and must be an exact
				// constant name, because valueOf throws IllegalArgumentException for any other
				// string; a missing extra leaves the current period.
				String levelName = intent
						.getStringExtra(LocScanLevel.class.getName());
				if (levelName != null) {
					setupLocScanLevel(LocScanLevel.valueOf(levelName));
				}
				Log.d(LOG_TAG,
						"---CommandReceiver------onRecevie: change location Level :"
								+ levelName);
			} else if ("com.smart.xjy.command.COMMAND_LOCATING_UPDATE".equals(intent
					.getAction())) {
				// This is the action the repeating alarm broadcasts through mLocCmdPi; each one
				// asks the shared client for a single fix, which arrives in MyLocationListener.
				LocationClient locationClient = mApp.getLocationClient();
				if (locationClient != null) {
					locationClient.requestLocation();
				}
			} else if ("com.smart.xjy.notify.SPOTS_SYNC_FINISHED"
					.equalsIgnoreCase(intent.getAction())) {
				// Reloads the spot list so checkSpots uses the newly synced scene file.
				initSpotsData();
			} else if ("com.smart.xjy.command.START_TRIP"
					.equalsIgnoreCase(intent.getAction())) {
				// Only acts while the trip guide is OFF, so repeated start commands are ignored;
				// the trip task is built once and reused across trips.
				if (mTripGuideState == AutoGuideState.OFF) {
					String tripId = intent.getStringExtra("id");
					if (mTripAudioTask == null) {
						mTripAudioTask = new TripAudioTask(mMyHandler,
								getApplicationContext());
					}
					// Reads the same "Version" preference key that initSpotsData uses, with the
					// same default, so the trip and the spots refer to one city.
					mCurrCity.code = getSharedPreferences("Version", Context.MODE_PRIVATE)
							.getString(Constants.CITY_CODE, "460000");
					startTripAudioTask(mCurrCity);

					mTripGuideState = AutoGuideState.ON;
					writeTripStateToLocalDB(mTripGuideState);
					writeTripIdToLocalDB(tripId);
				}
			} else if ("com.smart.xjy.command.STOP_TRIP"
					.equalsIgnoreCase(intent.getAction())) {
				// State goes back to OFF only when a task exists to stop, while mCurrCity is reset
				// in either case.
				if (mTripGuideState == AutoGuideState.ON) {
					String tripId = intent.getStringExtra("id");
					if (mTripAudioTask != null) {
						mTripAudioTask.stop();

						mTripGuideState = AutoGuideState.OFF;
						writeTripStateToLocalDB(mTripGuideState);
						writeTripIdToLocalDB(tripId);
					}
					mCurrCity = new ZndlCity("unknown", "unknown");

				}
			}
		}
	}

	/**
	 * Registered on the application-wide LocationClient by startLocationService and called with
	 * each fix.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);

				String locCity = location.getCity();
				String locDistrict = location.getDistrict();
				System.out.println("locCtiy::" + locCity);
				System.out.println("locDistrict:" + locDistrict);
				System.out.println("service lat::"
						+ (float) location.getLatitude());
				System.out.println("service lon::"
						+ (float) location.getLongitude());
				// 定位城市和经纬度
				SharedPreferences sp= getSharedPreferences("CityInfo",Context.MODE_PRIVATE);
				// These values are written before the location type is checked, so fixes rejected
				// below still overwrite the stored city and coordinates.
				SharedPreferences.Editor editor=sp.edit();
				
				editor.putString("autoCity", locCity);
				editor.putString("autoDistrict", locDistrict);
				editor.putFloat("curLat", (float) location.getLatitude());
				editor.putFloat("curLon", (float) location.getLongitude());
				editor.commit();
	
				// Only GPS and network fixes go on; a server error or any other type returns
				// before the fix reaches mZndlMyLocation or clients.
				switch (location.getLocType()) {
				case BDLocation.TypeGpsLocation:
					Log.d(LOG_TAG,
							"----BDLocationListener --- onReceiveLocation... locType = TypeGpsLocation!");
					sb.append("satellite: ");
					sb.append(location.getSatelliteNumber());
					break;

				case BDLocation.TypeNetWorkLocation:

					Log.d(LOG_TAG,
							"----BDLocationListener --- onReceiveLocation... locType = TypeNetWorkLocation!");
					sb.append("addr: ");
					sb.append(location.getAddrStr());
					break;

				case BDLocation.TypeServerError:
					Log.d(LOG_TAG,
							"----BDLocationListener --- onReceiveLocation... locType = TypeServerError!");
					return;

				default:
					Log.d(LOG_TAG,
							"----BDLocationListener --- onReceiveLocation... locType = "
									+ String.valueOf(location.getLocType()));
					return;
				}

				
				 // Must come before the broadcast and checkSpots, since both read mZndlMyLocation.
				 setCurrLocation(location);
				
				 notifyClients4UpdateLoc();
				 // The runnable removes its own pending copy before rescheduling, so posting it on
				 // every fix does not stack timers.
				 mMyHandler.post(mWeatherUINotifyTaskRunnable); // the weather of the fix's city
				
				 // Spot matching, and therefore audio, runs only while the auto guide is on.
				 if (mAutoGuideState == AutoGuideState.ON) {
					 checkSpots();
				 }
				 if (mAutoGuideState == AutoGuideState.OFF) {
							// Clearing the last-played coordinates lets the same sub-spot play
							// again after the guide is switched back on, because checkSubSpots
							// compares against them.
							mSubSpotOnPlay.latitude = 0;
							mSubSpotOnPlay.longitude = 0;
						}
			}
		}
	}

	/**
	 * Fetches the promotion list from the URL in params[0] on a worker thread; onPostExecute, on
	 * the main thread, replaces mPromotionData only for a non-null result. The handler has no case
	 * for MSG_PROMOTION_UPDATE_FINISH, so that message only leads to a weather UI post.
	 */
	public class PromotionTask extends
			AsyncTask<String, Integer, ArrayList<PromotionItem>> {

		@Override
		protected ArrayList<PromotionItem> doInBackground(String... params) {
			PromotionDataHelper helper = new PromotionDataHelper(params[0]);
			return helper.getAllData();
		}

		@Override
		protected void onPostExecute(ArrayList<PromotionItem> result) {
			if (result != null) {
				Log.d(LOG_TAG,
						"----initPromotion() --- finished to read promotion list...count = "
								+ result.size());
				mPromotionData = result;
				mMyHandler.sendEmptyMessage(Messages.MSG_PROMOTION_UPDATE_FINISH);
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Fetches the sale list from params[0] and, back on the main thread, replaces mSaleData, which
	 * the sale push runnable reads.
	 */
	public class SaleFetchTask extends
			AsyncTask<String, Integer, ArrayList<SaleData>> {
		@Override
		protected ArrayList<SaleData> doInBackground(String... params) {
			SaleXmlDataHelper helper = new SaleXmlDataHelper(params[0]);
			return helper.getAllData();
		}

		@Override
		protected void onPostExecute(ArrayList<SaleData> result) {
			Log.d(LOG_TAG,
					"----initSale() --- finished to read sale list...count = "
							+ result.size());
			mSaleData = result;
			super.onPostExecute(result);
		}
	}

	/**
	 * Returned from onBind; gives bound clients the service itself, the current auto guide state
	 * and the static map.
	 */
	public class SmartBinder extends Binder {
		public SmartService getService() {
			return SmartService.this;
		}

		public AutoGuideState getAutoGuideState() {
			return mAutoGuideState;
		}

		public TouristMap getMap() {
			return mMap;
		}
	}

	/**
	 * Walks the mWeatherCityMap field rather than params, sends one GET per city and fills each
	 * WeatherData in place. It returns false if any city gets a non-200 status; an exception also
	 * stops the remaining cities and returns false.
	 */
	private class WeatherAsyncTask extends
			AsyncTask<HashMap<String, WeatherData>, String, Boolean> {

		@Override
		protected Boolean doInBackground(HashMap<String, WeatherData>... params) {
			boolean bWeatherDataReady = true;
			BasicHttpParams httpParams = new BasicHttpParams();
			// 30-second limits both for connecting and for waiting on data.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

			try {
				Iterator<Map.Entry<String, WeatherData>> iterator = mWeatherCityMap
						.entrySet().iterator();
				// One request object is reused and its URI reset for each city, while a fresh
				// client is built per city.
				HttpGet httpGet = new HttpGet();
				while (iterator.hasNext()) {
					Map.Entry<String, WeatherData> entry = iterator.next();
					WeatherData weatherData = entry.getValue();

					// URL is WEATHER_BASE_URL followed by the city's weatherCode and ".html".
					String url = String.format("%s%s.html",
							Constants.WEATHER_BASE_URL, weatherData.weatherCode);
					httpGet.setURI(new URI(url));
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
					// Routes requests through the system's proxy settings.
					httpClient.setRoutePlanner(new SystemDefaultRoutePlanner(null));
					HttpResponse resp = httpClient.execute(httpGet);
					if (resp.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(resp.getEntity());
						WeatherDataHelper.fillWeatherData(result, weatherData);
					} else {
						bWeatherDataReady = false;
					}

					// Pauses 500 ms between cities, so a map of 10 cities adds about 5 seconds to
					// one update.
					Thread.sleep(500);
				}
			} catch (Exception e) {
				Log.w(LOG_TAG,
						"----updateWeatherAsyncTask : encounter Exception : "
								+ e.getMessage());
				bWeatherDataReady = false;
			}
			return bWeatherDataReady;
		}

		@Override
		protected void onPostExecute(Boolean dataReady) {
			// Sends the result to the main thread as arg1 TRUE (1) or FALSE (0), where the handler
			// picks the next update delay.
			Message msg = new Message();
			msg.what = Messages.MSG_WEATHER_UPDATE_FINISH;
			msg.arg1 = dataReady ? TRUE : FALSE;
			mMyHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs the given parser on a worker thread and posts the list in msg.obj as
	 * MSG_SERVER_XML_READ_FINISH; the handler has no case for it beyond the weather UI post.
	 */
	public class ServerXmlReadTask extends
	AsyncTask<IXmlParser, Integer, ArrayList<Object>> {

		@Override
		protected ArrayList<Object> doInBackground(IXmlParser... xmlParser) {
			return xmlParser[0].getAllData();
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			Message msg = new Message();
			msg.what = Messages.MSG_SERVER_XML_READ_FINISH;
			msg.obj = result;
			mMyHandler.sendMessage(msg);
		}
	}
	
	private static final int PROMOTION_PUSH_INTERVAL_NORMAL = 10 * 60 * 60 * 1000; // 10 hours
	/**
	 * Delay before pushing again after a refetch is started for an empty promotion list.
	 */
	private static final int PROMOTION_PUSH_INTERVAL_GETDATA = 30 * 1000;

	private static final int SALE_PUSH_INTERVAL_NORMAL = 15 * 1000; // 15 seconds
	private static final int SALE_PUSH_INTERVAL_GETDATA = 30 * 1000; // 30 seconds
	private static final int WEATHER_UPDATE_NORMAL_INTERVAL = 2 * 60 * 60 * 1000; // 2 hours
	private static final int WEATHER_UPDATE_TRY_INTERVAL = 60 * 1000; // 60
																		// seconds
	private static final int WEATHER_NOTIFY_UI_INTERVAL_LONG = 30 * 60 * 1000; // 30
																				// minutes
	private static final int WEATHER_NOTIFY_UI_INTERVAL_SHORT = 60 * 1000; // 60
																			// seconds

	private static final int TRUE = 1;
	private static final int FALSE = 0;
	/**
	 * Refetches allowed for an empty promotion list before waiting the normal 10 hours.
	 */
	private static final int MAX_TRY = 3;

	private static final String LOG_TAG = SmartService.class.getName();
	/**
	 * Static, shared by every service instance; set in onCreate and needed by
	 * startLocationService, so location cannot start before onCreate.
	 */
	private static ZndlApplication mApp;
	private static AutoGuideState mAutoGuideState = AutoGuideState.OFF;
	private static AutoGuideState mTripGuideState = AutoGuideState.OFF;
	private static ArrayList<SaleData> mSaleData = null;
	/**
	 * Round-robin position that grows on each push and is reduced modulo the list size when an
	 * item is picked.
	 */
	private static int mCurrentSaleNo = 0;
	private static int mCurrentPromotionNo = 0;
	/**
	 * Remaining refetch attempts for an empty promotion list, counted down by the push runnable.
	 */
	private static int mPromotionTryCount = MAX_TRY;
	private static String mCurrentCity = " ";
	/**
	 * Set on the first successful weather update; until then getWeatherDataForCity returns null.
	 */
	private static boolean mWeatherDataReady = false;

	private static TouristMap mMap;
	private static SoundPlayer mSoundPlayer; 
	private static ArrayList<PromotionItem> mPromotionData;

	/**
	 * Built in onCreate on the main thread; every runnable and async result goes through it, so
	 * the shared state is touched on one thread.
	 */
	private Handler mMyHandler;
	private Runnable mSalePushTaskRunnable;
	private Runnable mPromotionPushTaskRunnable;
	private Runnable mUpdateWeatherRunnable;
	private Runnable mWeatherUINotifyTaskRunnable;
	private boolean mOnWeatherSearch = false;
	private boolean mOnTripSearch = false;
	/**
	 * The current fix, changed in place by setCurrLocation and sent as the extra of
	 * UPDATE_LOCATION.
	 */
	private ZndlLocation mZndlMyLocation = new ZndlLocation();

	private LocationClientOption mOption;
	private CoordinateConverter cc = new CoordinateConverter();
	private PromotionTask mPromotionTask;
	private SaleFetchTask mSaleFetchTask;
	private WeatherAsyncTask mUpdateWeatherAsyncTask;

	private SmartBinder mBinder;
	private BroadcastReceiver mReceiver = new CommandReceiver();

	/**
	 * Coordinates of the sub-spot last played, used by checkSubSpots to avoid replaying while the
	 * user stays near it.
	 */
	private ZndlSubSpot mSubSpotOnPlay = new ZndlSubSpot();
	/**
	 * Last spot whose radius contained a fix; its scenicCode selects the sub-spots.
	 */
	private ZndlSpot mCurrSpot = new ZndlSpot();
	/**
	 * Keeps listener registration and location start to one call per instance, although onCreate,
	 * onStartCommand and onBind all check it.
	 */
	private boolean mLocationInited = false;
	/**
	 * Delay before the next weather UI push; it is only ever set to the short value, so each cycle
	 * waits 60 seconds.
	 */
	private int mWeatherNotifyUIInterval = WEATHER_NOTIFY_UI_INTERVAL_SHORT;

	/**
	 * City name to WeatherData, loaded from a raw resource; WeatherAsyncTask fills these same
	 * objects.
	 */
	private HashMap<String, WeatherData> mWeatherCityMap;
	private ZndlCity mCurrCity = new ZndlCity("unknown", "unknown");

	// audio info
	private HashMap<String, String> mSpotFileMap;

	// spot info
	private static String mSpotDir;
	/**
	 * Spots parsed from the scene file; replaced each time initSpotsData runs.
	 */
	private ArrayList<ZndlSpot> mSpotList;
	/**
	 * Sub-spots of mCurrSpot, searched by checkSubSpots.
	 */
	private ArrayList<ZndlSubSpot> mCurrSubSpotList;
	private ArrayList<ZndlCity> mCityList;
	private TripAudioTask mTripAudioTask;
	/**
	 * Alarm target created in onCreate; while it is null, setupLocScanInterval sets no alarm.
	 */
	PendingIntent mLocCmdPi;
	/**
	 * Decoded JSON text of the scene file, kept so sub-spots can be parsed later for the current
	 * spot.
	 */
	private String scenic;

	private String mMDN = "";
	
/**
 * Running counters attached to the DEBUG1 and DEBUG2 broadcasts so clients can tell successive
 * checks apart.
 */
private static int debug1Count = 0;
private static int debug2Count= 0;
	/**
	 * Starts location on the first bind if neither onCreate nor onStartCommand has started it yet.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOG_TAG, "----onBind ...obj=" + this);
		if (!mLocationInited) {
			startLocationService();
		}
		return mBinder;
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		super.onStartCommand(intent, flag, startId);
		System.out.println("test.user debug in onStartCommand.......");
		Log.d(LOG_TAG, "----onStartCommand:  obj=" + this);

		if (!mLocationInited) {
			startLocationService();
		}

		return START_STICKY;
	}

	/**
	 * Order matters: mLocCmdPi exists before startLocationService sets the alarm, mApp is set
	 * before location starts, and mMyHandler exists before the push and weather setups post to it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());

		Context ctx = getApplicationContext();
		// Request code 0 with FLAG_UPDATE_CURRENT; the broadcast it carries is caught by
		// mReceiver, which requests a fix.
		mLocCmdPi = PendingIntent.getBroadcast(ctx, 0, new Intent(
				"com.smart.xjy.command.COMMAND_LOCATING_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
				
		Log.d(LOG_TAG, "--------onCreate: obj=" + this);
		mApp = ((ZndlApplication) getApplication());

		// Looks up weather for the current city, broadcasts it when found, and reschedules itself.
		mWeatherUINotifyTaskRunnable = new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_TAG,
						"--------mWeatherUINotifyTaskRunnable: started...");
				WeatherData weather = getWeatherDataForCity(new ArrayList<String>(Arrays.asList(mZndlMyLocation.city)));
				if (weather != null) {
					notifyClients4UpdateWeather(weather);
				}

				// Removing pending copies first keeps one scheduled run, although the runnable is
				// posted from every fix and every handler message.
				mMyHandler.removeCallbacks(mWeatherUINotifyTaskRunnable);
				mMyHandler.postDelayed(mWeatherUINotifyTaskRunnable,
						mWeatherNotifyUIInterval);

				mWeatherNotifyUIInterval = WEATHER_NOTIFY_UI_INTERVAL_SHORT;
			}
		};

		// On a finished weather update, success schedules the next update in 2 hours (7,200,000
		// ms) and failure retries in 60 seconds; removing pending callbacks first keeps one
		// scheduled update.
		mMyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d(LOG_TAG, "----mMyHandler : get message: "
						+ String.valueOf(msg.what));
				switch (msg.what) {
				case Messages.MSG_WEATHER_UPDATE_FINISH:
					if (msg.arg1 == TRUE) {
						mWeatherDataReady = true;
						mMyHandler.removeCallbacks(mUpdateWeatherRunnable);
						mMyHandler.postDelayed(mUpdateWeatherRunnable,
								WEATHER_UPDATE_NORMAL_INTERVAL);
					} else {
						Log.d(LOG_TAG,
								"----mMyHandler : update weather data failure, task will be restarted in "
										+ (WEATHER_UPDATE_TRY_INTERVAL / 1000)
										+ " seconds");
						mMyHandler.removeCallbacks(mUpdateWeatherRunnable);
						mMyHandler.postDelayed(mUpdateWeatherRunnable,
								WEATHER_UPDATE_TRY_INTERVAL);
					}

					break;
				}

				// Runs after any message, whatever its type, so clients get refreshed weather as
				// soon as an update ends.
				mMyHandler.post(mWeatherUINotifyTaskRunnable);
			}
		};
		// Starts the first sale fetch at once so the push runnable may find data.
		initSale();

		initSpotsData();
		mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smart.xjy.command.AUTOGUIDE_ON");
		intentFilter.addAction("com.smart.xjy.command.AUTOGUIDE_OFF");
		intentFilter.addAction("com.smart.xjy.command.SWITCH_LOCATION_STATE");
		intentFilter.addAction("com.smart.xjy.command.COMMAND_LOCATING_UPDATE");
		intentFilter.addAction("com.smart.xjy.notify.SPOTS_SYNC_FINISHED");
		intentFilter.addAction("com.smart.xjy.command.START_TRIP");
		intentFilter.addAction("com.smart.xjy.command.STOP_TRIP");
		intentFilter.addAction("com.smart.xjy.command.COMMADN_STOP_PLAY");
		intentFilter.addAction("com.smart.xjy.global.notify.WIFI_HOTSPOT");
		// Registered here and unregistered in onDestroy, matching the service's lifetime.
		registerReceiver(mReceiver, intentFilter);

		mBinder = new SmartBinder();
		if (!mLocationInited) {
			startLocationService();
		}
		// The first push runs at once and likely finds no data yet; the promotion runnable then
		// waits 15 seconds, while the sale runnable posts nothing and checks again after 15
		// seconds.
		initSalePush();
		initPromotion();
		initPromotionPush();
		initWeather();
	}

	/**
	 * Cancels the location alarm, removes the sale and weather update callbacks, cancels a running
	 * weather task, stops the shared location client and unregisters the receiver.
	 */
	@Override
	public void onDestroy() {
		System.out
		.println("test.user debug excute onDestroy method in class --> SmartService ====///.....");
		if (mLocCmdPi != null) {
			cancelAlarm(mLocCmdPi);
			mLocCmdPi = null;
		}

		Log.d("------------service------Destory", String.valueOf(this));
		mMyHandler.removeCallbacks(mSalePushTaskRunnable);
		mMyHandler.removeCallbacks(mUpdateWeatherRunnable);

		if (mUpdateWeatherAsyncTask != null) {
			mUpdateWeatherAsyncTask.cancel(true);
		}
		LocationClient locationClient = ((ZndlApplication) getApplication())
				.getLocationClient();
		if (locationClient.isStarted() && locationClient != null) {
			System.out
			.println("test.user debug closing GPS............");
			locationClient.stop();
			// Clearing the flag makes the next startLocationService ask for GPS again.
			gpsOpen = false;
		}
		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	private void initSale() {
		Log.d(LOG_TAG, "----initSale() ...");


		Log.d(LOG_TAG, "----initSale() --- create SaleFetchTask");
		mSaleFetchTask = new SaleFetchTask();
		mSaleFetchTask.execute(Constants.XJY_PRODUCT_URL);
	}

	private void initPromotion() {
		mPromotionTask = new PromotionTask();
		mPromotionTask.execute(Constants.XJY_PRODUCT_URL);
	}

	/**
	 * With 3 items and mCurrentPromotionNo at 4, it pushes index 4 % 3 = 1, moves the counter to 5
	 * and waits 10 hours. For an empty list the post-decrement allows three refetches 30 seconds
	 * apart (count 3, 2, 1), then at 0 resets to 3 and waits 10 hours. A null list waits 15
	 * seconds.
	 */
	private void initPromotionPush() {
		mPromotionPushTaskRunnable = new Runnable() {

			@Override
			public void run() {
				int interval = PROMOTION_PUSH_INTERVAL_NORMAL;
				if (mPromotionData != null) {
					if (mPromotionData.size() != 0) {
						PromotionItem data = mPromotionData
								.get(mCurrentPromotionNo++
										% mPromotionData
												.size());
						Intent intent = new Intent(
								"com.smart.xjy.notify.UPDATE_PROMOTION");
						intent.putExtra(PromotionItem.class.getName(), data);
						notifyClientsSticky(intent);

						interval = PROMOTION_PUSH_INTERVAL_NORMAL;
					} else {
						if (mPromotionTryCount-- != 0) {
							initPromotion();
							interval = PROMOTION_PUSH_INTERVAL_GETDATA;
						} else {
							interval = PROMOTION_PUSH_INTERVAL_NORMAL;
							mPromotionTryCount = MAX_TRY;
						}
					}
				} else {
					interval = SALE_PUSH_INTERVAL_NORMAL;
					Log.d(LOG_TAG,
							"----PromotionPushTask --- mSaleData = null");
				}

				// Drops any duplicate pending copy before scheduling, so only one push chain runs.
				mMyHandler.removeCallbacks(this);
				mMyHandler.postDelayed(mPromotionPushTaskRunnable, interval);
			}
		};
		mMyHandler.post(mPromotionPushTaskRunnable);

		Log.d(LOG_TAG, "----initPromotionPush : PromotionPush inited");
	}

	/**
	 * Every 15 seconds pushes the next sale item round-robin; an empty list starts a new fetch and
	 * retries in 30 seconds, and a null list, whose fetch has not finished, just waits 15 seconds.
	 */
	private void initSalePush() {
		mSalePushTaskRunnable = new Runnable() {

			@Override
			public void run() {
				int interval = SALE_PUSH_INTERVAL_NORMAL;
				if (mSaleData != null) {
					if (mSaleData.size() != 0) {
						SaleData data = mSaleData
								.get(mCurrentSaleNo++
										% mSaleData.size());
						Intent intent = new Intent(
								"com.smart.xjy.notify.UPDATE_SALES");
						intent.putExtra(SaleData.class.getName(), data);
						notifyClientsSticky(intent);

						interval = SALE_PUSH_INTERVAL_NORMAL;
					} else {
						mSaleFetchTask = new SaleFetchTask();
						mSaleFetchTask.execute(Constants.XJY_PRODUCT_URL);
						interval = SALE_PUSH_INTERVAL_GETDATA;
					}
				}

				mMyHandler.removeCallbacks(this);
				mMyHandler.postDelayed(mSalePushTaskRunnable, interval);
			}
		};
		mMyHandler.post(mSalePushTaskRunnable);

		Log.d(LOG_TAG, "----initSalePush : SalePush inited");
	}

	/**
	 * A new WeatherAsyncTask is made on each run because an AsyncTask instance can execute only
	 * once; the first update is posted immediately.
	 */
	private void initWeather() {
		InputStream is = getApplicationContext().getResources().openRawResource(
				R.raw.weather_citys);
		mWeatherCityMap = XmlParserUtils.getWeatherCityMap(is);

		mUpdateWeatherRunnable = new Runnable() {
			@Override
			public void run() {
				// trigger the async update
				mUpdateWeatherAsyncTask = new WeatherAsyncTask();
				mUpdateWeatherAsyncTask.execute(mWeatherCityMap);
			}
		};

		mMyHandler.post(mUpdateWeatherRunnable);
	}
	
	private void notifyCommandRoger() {
		Intent intent = new Intent("com.smart.xjy.global.notify.COMMAND_ROGER");
		sendBroadcast(intent);
	}

	private void notifyClients(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * Sends an ordinary broadcast, the same as notifyClients.
	 */
	private void notifyClientsSticky(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * Stored under LOCAL_DB_GUIDE_STATE in the LOCAL_DB_TRIP preferences file; commit writes
	 * synchronously.
	 */
	private void writeGuideStateToLocalDB(AutoGuideState state) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putBoolean(Constants.LOCAL_DB_GUIDE_STATE,
				state == AutoGuideState.ON);
		editor.commit();
	}

	private SharedPreferences.Editor getLocalDBEditorForTrip() {
		SharedPreferences sp = getSharedPreferences(Constants.LOCAL_DB_TRIP,
				MODE_PRIVATE);
		return sp.edit();
	}

	private void writeTripStateToLocalDB(AutoGuideState state) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putBoolean(Constants.LOCAL_DB_TRIP_STATE,
				state == AutoGuideState.ON);
		editor.commit();
	}

	private void writeTripIdToLocalDB(String id) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putString(Constants.LOCAL_DB_TRIP_ID, id);
		editor.commit();
	}

	/**
	 * Reads ZNDL/scene/scene_<cityCode> from the SD card, Base64-decodes it and parses the JSON
	 * into spots. The lists are replaced first, so if the read fails they stay empty and
	 * checkSpots shows its load-failure toast.
	 */
	private void initSpotsData() {
		mSpotFileMap = new HashMap<String, String>();
		mSpotList = new ArrayList<ZndlSpot>();
		SharedPreferences sp = getSharedPreferences("Version",Context.MODE_PRIVATE);
		String cityCode = sp.getString(Constants.CITY_CODE, "460000");
		
		String filePath = "ZNDL/scene/scene_"+cityCode;
		
		// 景点数据文件为 Base64 编码的 JSON
		byte[] bytes = FileUtils.readSDCardFile(filePath);
		System.out.println("bytes length:::"+bytes);
		if(bytes!=null){
			scenic= new String(Base64.decode(bytes, Base64.DEFAULT));
			if(scenic!=null){
				ArrayList<ZndlSpot> zndlSpotList = XmlParserUtils.jsonGetSpotData(scenic);
				mSpotList.addAll(zndlSpotList);
			}else{
				Toast.makeText(this,"景点数据不存在,请选择城市!", Toast.LENGTH_LONG).show();
			}
		}else{
			// Shown when the scene file could not be read.
			Toast.makeText(this,"亲，是不是没网啦！",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Trigger time 0 of elapsed realtime is already past, so the first broadcast fires at once,
	 * then every interval, waking the device.
	 */
	private void setAlarm(PendingIntent pi, int interval) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, interval, pi);
	}

	private void cancelAlarm(PendingIntent pi) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pi);
	}

	/**
	 * Passes the city code to the trip task and starts it; does nothing if no task exists.
	 */
	private void startTripAudioTask(ZndlCity city) {
		if (mTripAudioTask != null) {
			mTripAudioTask.setCode(city.code);
			mTripAudioTask.start();
		}
	}
	/**
	 * Static so it spans instances; while false, startLocationService asks for GPS.
	 */
	private static boolean gpsOpen=false;
	/**
	 * Configures the shared client, starts it if needed, and sets the 30-minute scan alarm.
	 */
	private void startLocationService() {
		LocationClient locationClient = mApp.getLocationClient();
		locationClient.registerLocationListener(new MyLocationListener());
		mOption = new LocationClientOption();
		if(!gpsOpen){
		System.out.println("test.user debug openning GPS.........");
		mOption.setOpenGps(true);
		}
		mOption.setCoorType("bd09ll");
		mOption.setProdName("com.kaqi.zndl.android");
		mOption.setTimeOut(1000);
		locationClient.setLocOption(mOption);
		// The client belongs to the application, so it may already be running.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}

		setupLocScanLevel(LocScanLevel.ULTRALOW);
		mLocationInited = true;
	}

	private void setupLocScanLevel(LocScanLevel locScanLevel) {

		setupLocScanInterval(locScanLevel.getValue());
	}

	/**
	 * Cancelling before setting replaces the old period, so only one repeating alarm exists.
	 */
	private void setupLocScanInterval(int milliseconds) {
		if (mLocCmdPi != null) {
			cancelAlarm(mLocCmdPi);
			setAlarm(mLocCmdPi, milliseconds);
		}
	}

	/**
	 * Returns the entry for the first name that has one; e.g. for ["A", "B"] where only "B" is
	 * mapped, B's data comes back. Returns null until the first successful update.
	 */
	private WeatherData getWeatherDataForCity(ArrayList<String> cityNames) {
		WeatherData data = null;

		if (mWeatherDataReady) {
			for (String city : cityNames) {
				Log.d(LOG_TAG,
						"----getWeatherDataForCity... parse city: " + city);
				if ((data = mWeatherCityMap.get(city)) != null) {
					break;
				}
			}
		}

		return data;
	}

	private void notifyClients4UpdateWeather(WeatherData data) {
		Intent intent = new Intent("com.smart.xjy.notify.UPDATE_WEATHER");
		// The extra is keyed by the simple class name, unlike the location extra, which uses the
		// full name.
		intent.putExtra(WeatherData.class.getSimpleName(), data);
		notifyClientsSticky(intent);
	}

	/**
	 * Linear nearest-spot search: distances of 120, 80 and 300 m give index 1 and a minimum of 80.
	 * If spot 1's radius is 100, it becomes mCurrSpot and its sub-spots are checked; if the radius
	 * is 50, nothing changes.
	 */
	private void checkSpots() {
		System.out.println("mSpotList size::"+mSpotList.size());
		if(mSpotList.size()!=0){
		// 找出离当前位置最近的景点
		LatLng p1LL = new LatLng(mZndlMyLocation.latitude,
				mZndlMyLocation.longitude);
		LatLng p2LL = new LatLng(mSpotList.get(0).latitude,
				mSpotList.get(0).longitude);
		double minDistance = DistanceUtil.getDistance(p1LL, p2LL);
		int indexShortestDistance = 0;
	
		for (int i = 1; i < mSpotList.size(); i++) {
			p2LL = new LatLng(
					mSpotList.get(i).latitude, mSpotList.get(i).longitude);
			double distance = DistanceUtil.getDistance(p1LL, p2LL);
			if (distance < minDistance) {
				minDistance = distance;
				indexShortestDistance = i;
			}
		}

		if (indexShortestDistance >= 0) {
			ZndlSpot spotShortestDistance = mSpotList.get(indexShortestDistance);
			// Sent on every check with spots loaded, even when the fix is outside every radius.
			notifyClient4Debug1(mZndlMyLocation.latitude,
					mZndlMyLocation.longitude, spotShortestDistance,
					minDistance);
			System.out.println("short lat::"+spotShortestDistance.latitude+" short lon:"+spotShortestDistance.longitude);
			System.out.println("mcurrSpot lat ::"+mCurrSpot.latitude+" mcurrSpot lon::"+mCurrSpot.longitude);
			if (minDistance <= spotShortestDistance.radius) {
					mCurrSpot = spotShortestDistance;
					// Sub-spots are parsed again from the stored JSON on every fix that falls
					// inside a spot.
					mCurrSubSpotList=XmlParserUtils.jsonGetSubSpotData(scenic, mCurrSpot.scenicCode);
					System.out.println("++smart service code :"+mCurrSpot.code+" citycode:"+mCurrSpot.cityCode+"fafafa"+spotShortestDistance.code);
					checkSubSpots(mCurrSpot.cityCode);
			}
		}
		} else {
			// Shown on each fix while the guide is on and no spots are loaded.
			Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
		}
	}

	private void notifyClient4Speaking(ZndlSpot spot) {
		new Intent("com.smart.xjy.notify.UPDATE_SPEAKING_SPOT");
	}

	/**
	 * Broadcasts the fix, the nearest spot, its distance and an increasing counter for diagnostic
	 * clients.
	 */
	private void notifyClient4Debug1(Double lat, Double lon, ZndlSpot spot,
			double distance) {
		Intent intent = new Intent("com.smart.xjy.notify.DEBUG1");
		intent.putExtra("spot", spot);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("dist", distance);
		intent.putExtra("count", debug1Count++);
		sendBroadcast(intent);
	}

	/**
	 * Same as DEBUG1, but for the nearest sub-spot.
	 */
	private void notifyClient4Debug2(Double lat, Double lon, ZndlSubSpot spot,
			double distance) {
		Intent intent = new Intent("com.smart.xjy.notify.DEBUG2");
		intent.putExtra("spot", spot);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("dist", distance);
		intent.putExtra("count", debug2Count++);
		sendBroadcast(intent);
	}

	/**
	 * Opens the file that mSpotFileMap names under key "spot_audio_" + cityCode + parentSpotCode
	 * (e.g. "spot_audio_CP") in <sdcard>/ZNDL/spots/. Any exception, such as a missing entry or
	 * file, is logged, and the sub-spot list is then left unchanged because it is parsed after the
	 * open.
	 */
	private void updateCurrSubSpots(String parentSpotCode, String cityCode) {
		System.out.println("smart update Current sub spot==========");
		FileInputStream spotAudioStream = null;
		try {
			String sysRootDir = FileUtils. getSDCardRootDirectory().getPath();
			mSpotDir = sysRootDir + "/" + "ZNDL/spots" + "/";
			String baseDir =  mSpotDir;
			String subSpotFileName = "spot_audio_" + cityCode + parentSpotCode;
			File spotAudioFile = new File(baseDir
					+ mSpotFileMap.get(subSpotFileName));
			spotAudioStream = new FileInputStream(spotAudioFile);
			mCurrSubSpotList =XmlParserUtils.jsonGetSubSpotData(scenic, mCurrSpot.scenicCode);
		} catch (Exception e) {
			Log.w(LOG_TAG, "updateCurrSubSpots exception:" + e.getMessage());
		}
	}

	/**
	 * Sends the same mutable location object that setCurrLocation updates, keyed by its full class
	 * name.
	 */
	private void notifyClients4UpdateLoc() {
		Intent intent = new Intent();
		intent.setAction("com.smart.xjy.notify.UPDATE_LOCATION");
		intent.putExtra(ZndlLocation.class.getName(), mZndlMyLocation);
		notifyClientsSticky(intent);
	}

	/**
	 * Finds the nearest sub-spot like checkSpots and, inside its radius, plays
	 * "<code><AUDIO_FILE_POSTFIX>". It uses ZNDL/download if that file exists on the SD card,
	 * otherwise MEDIA_SERVER_URL + cityCode + "/" + name.
	 */
	private void checkSubSpots(String cityCode) {
		if (mCurrSubSpotList != null && !mCurrSubSpotList.isEmpty()) {
			LatLng p1LL = new LatLng(mZndlMyLocation.latitude,
					mZndlMyLocation.longitude);
			LatLng p2LL = new LatLng(mCurrSubSpotList.get(0).latitude,
					mCurrSubSpotList.get(0).longitude);
			double minDistance = DistanceUtil.getDistance(p1LL, p2LL);
			int indexShortestDistance = 0;

			for (int i = 1; i < mCurrSubSpotList.size(); i++) {
				p2LL = new LatLng(mCurrSubSpotList.get(i).latitude,
						mCurrSubSpotList.get(i).longitude);
				double distance = DistanceUtil.getDistance(p1LL, p2LL);
				if (distance < minDistance) {
					minDistance = distance;
					indexShortestDistance = i;
				}
			}

			ZndlSubSpot subSpotShortestDistance = mCurrSubSpotList
					.get(indexShortestDistance);

			notifyClient4Debug2(mZndlMyLocation.latitude,
					mZndlMyLocation.longitude, subSpotShortestDistance,
					minDistance);

			if (minDistance <= subSpotShortestDistance.radius) {
				String mediaName = String.format("%s%s",
						subSpotShortestDistance.code,
						Constants.AUDIO_FILE_POSTFIX);
				String localPath = String.format("%s/%s",
						"ZNDL/download", mediaName);

				// 本地有音频则播放本地文件，否则从服务器播放
				if (mSubSpotOnPlay.latitude != subSpotShortestDistance.latitude
						&& mSubSpotOnPlay.longitude != subSpotShortestDistance.longitude) {
					// The position is recorded before playback, so a failed play is not retried on
					// the next fix at the same place.
					mSubSpotOnPlay.latitude = subSpotShortestDistance.latitude;
					mSubSpotOnPlay.longitude = subSpotShortestDistance.longitude;
					try {
						if (!FileUtils.SDCardFileExists(localPath)) {
							Uri uri = Uri.parse(Constants.MEDIA_SERVER_URL
									+ cityCode + "/"
									+ mediaName);
							System.out.println("smart service audio Uri::" + uri);
							mSoundPlayer.setSoundSource(uri);
						} else {
							String mediaFullPath = String.format("%s/%s",
									FileUtils.getSDCardRootAbsolutePath(),
									localPath);
							mSoundPlayer.setSoundSource(mediaFullPath);
						}
						mSoundPlayer.asyncPlay();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Matches by substring: a city matches if any given name contains its name. The break leaves
	 * only the inner loop, so the last matching city in mCityList wins; for cities [Y, X] and a
	 * name containing both, X is returned.
	 */
	private ZndlCity getCityByName(ArrayList<String> nameList) {
		ZndlCity result = null;

		if (mCityList == null || nameList == null) {
			return result;
		}

		for (ZndlCity zndlCity : mCityList) {
			for (String name : nameList) {
				if (name.contains((zndlCity.name))) {
					result = zndlCity;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * City is kept from an earlier fix when this one has none, so weather lookup still has a name.
	 */
	private void setCurrLocation(BDLocation location) {
		mZndlMyLocation.latitude = location.getLatitude();
		mZndlMyLocation.longitude = location.getLongitude();
		mZndlMyLocation.direction = location.getDirection();
		mZndlMyLocation.province = location.getProvince();
		if (location.getCity() != null) {
			mZndlMyLocation.city = location.getCity();
		}
		mZndlMyLocation.district = location.getDistrict();
		mZndlMyLocation.street = location.getStreet();
		mZndlMyLocation.streetNumber = location.getStreetNumber();
	}

	/**
	 * Raises location scans to every 5 seconds and persists ON; the caller plays the prompt.
	 */
	private void startAudio() {
		setupLocScanLevel(LocScanLevel.VERYHIGH);
		mAutoGuideState = AutoGuideState.ON;
		writeGuideStateToLocalDB(mAutoGuideState);
		Log.d(LOG_TAG, "---CommandReceiver------onRecevie: change AutoGuideState :"
				+ mAutoGuideState.toString());
	}

	/**
	 * Stops playback, drops scans to every 30 minutes and persists OFF.
	 */
	private void stopAudio() {
		mSoundPlayer.stop();
		setupLocScanLevel(LocScanLevel.ULTRALOW);
		mAutoGuideState = AutoGuideState.OFF;
		writeGuideStateToLocalDB(mAutoGuideState);
		Log.d(LOG_TAG, "---CommandReceiver------onRecevie: change AutoGuideState :"
				+ mAutoGuideState.toString());
	}

}
