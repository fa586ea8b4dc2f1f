/*
 * Runs in the background, tracking the auto-guide and trip states and turning command broadcasts
 * and location fixes into guide broadcasts and prompt sounds. onCreate loads the spot list from a
 * Base64-encoded file and registers CommandReceiver. Its SWITCH_LOCATION_STATE command starts or
 * stops locating together with the guide state. Each accepted fix runs MyLocationListener, then
 * setCurrLocation, the UPDATE_LOCATION broadcast and, while guiding is ON, checkSpots and
 * checkSubSpots, which announce a newly entered sub-spot. Both states are static fields, so they
 * outlive a single service instance, and each change is also written to the trip
 * SharedPreferences.
 */
package cn.welverex.hainanyiyou.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.TripAudioTask;
import cn.welverex.hainanyiyou.android.android.data.MztLocation;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.navi.MyLocationManager;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;

public class SmartService extends Service {
	
	private static final String LOG_TAG = SmartService.class.getName();

	/**
	 * Static, so a service recreated in the same process starts from the previous state. The
	 * preference copies are only written here, never read back.
	 */
	private static AutoGuideState mAutoGuideState = AutoGuideState.OFF;
	private static AutoGuideState mTripGuideState = AutoGuideState.OFF;
    private static ZndlApplication mApp;
	
	/**
	 * 
	 * 定位精度级别
	 * 
	 */
	public enum LocScanLevel	
	{

		/**
		 * Each value is a scan interval in milliseconds: ULTRAHIGH is 1000 ms (one second),
		 * VERYLOW is 600000 ms (ten minutes) and ULTRALOW is 1800000 ms (thirty minutes).
		 */
		ULTRAHIGH(1000), VERYHIGH(5000), HIGH(10000), MIDDLE(30000), LOW(60000), VERYLOW(600000), ULTRALOW(1800000);
		
		private int mValue;
		
		private LocScanLevel(int milliseconds) {
			
			mValue = milliseconds;
		}
		
		public int getValue() {
			
			return mValue;
		}
		
	}

	/**
	 * 
	 * 导航状态
	 * 
	 */
	public enum AutoGuideState {
		
		ON, 
		OFF
	}
	
	/**
	 * Lets bound clients reach the service instance directly and query the guide state without
	 * going through broadcasts.
	 */
	public class SmartBinder extends Binder {
		
		public SmartService getService() {
			
			return SmartService.this;
		}
		
		public AutoGuideState getAutoGuideState() {
			
			return mAutoGuideState;
		}
	}

	private void writeTripIdToLocalDB(String id){
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putString(Constants.LOCAL_DB_TRIP_ID, id);
		editor.commit();
	}

	/**
	 * Stores ON as true and OFF as false. commit() writes synchronously on the calling thread.
	 */
	private void writeTripStateToLocalDB(AutoGuideState state) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putBoolean(Constants.LOCAL_DB_TRIP_STATE, state == AutoGuideState.ON);
		editor.commit();
	}
	
	private void writeGuideStateToLocalDB(AutoGuideState state) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putBoolean(Constants.LOCAL_DB_GUIDE_STATE, state == AutoGuideState.ON);
		editor.commit();
	}
	
	/**
	 * Each call reopens the trip preferences and returns a fresh editor, so every write helper
	 * commits on its own.
	 */
	private SharedPreferences.Editor getLocalDBEditorForTrip() {
		SharedPreferences sp = getSharedPreferences(Constants.LOCAL_DB_TRIP, Context.MODE_PRIVATE);
		return sp.edit();
	}

	/**
	 * Only flips the flag and persists it. Sound comes later, from the START_GUIDING_SCENIC
	 * broadcast or playGuideSound.
	 */
	private void startAudio() {
		
		mAutoGuideState = AutoGuideState.ON;
		writeGuideStateToLocalDB(mAutoGuideState);
	}
	
	/**
	 * Stops whatever is playing before marking OFF. The switch handler then plays the non-nav
	 * prompt on the same shared player.
	 */
	private void stopAudio() {
		
		mSoundPlayer.stop();

		mAutoGuideState = AutoGuideState.OFF;
		writeGuideStateToLocalDB(mAutoGuideState);
	}
	
	private LocationClientOption mOption;
	private MyLocationListener mLocationListener;
	/**
	 * One object, overwritten in place on every fix and sent as an extra. Because it goes through
	 * putExtra, its type must be Serializable or Parcelable.
	 */
	private MztLocation mZndlMyLocation = new MztLocation();

	@Override
	public void onCreate() {
		super.onCreate();

		mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());
        this.mApp = (ZndlApplication)getApplication();
		// Runs before the receiver is registered, so the spot list exists before any location fix
		// can reach checkSpots.
		this.initSpotsData();
		
		// 初始化播放器
		mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smart.xjy.command.AUTOGUIDE_ON");
		intentFilter.addAction("com.smart.xjy.command.AUTOGUIDE_OFF");
		intentFilter.addAction("com.smart.xjy.command.SWITCH_LOCATION_STATE");				
		intentFilter.addAction("com.smart.xjy.notify.SPOTS_SYNC_FINISHED");
		intentFilter.addAction("com.smart.xjy.command.START_TRIP");
		intentFilter.addAction("com.smart.xjy.command.STOP_TRIP");
		intentFilter.addAction("com.smart.xjy.command.COMMADN_STOP_PLAY");
		// Unregistered in onDestroy. A second registration of the same receiver would need a
		// matching unregister.
		registerReceiver(mReceiver, intentFilter);

		mLocationListener = new MyLocationListener();
		mBinder = new SmartBinder();
		
	}
	
	private SmartBinder mBinder;

	@Override
	public IBinder onBind(Intent intent) {
		
		LogUtil.e("lee", "onBind "+this);
		
		return mBinder;
	}

	
	/**
	 * START_STICKY asks the system to recreate the service after a kill, possibly with a null
	 * intent. The intent is not read here.
	 */
	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		
		super.onStartCommand(intent, flag, startId);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		LogUtil.e("lee", "onDestroy "+this);
		
		if (mLocationManager != null)
			mLocationManager.stopLocating();

		// 注销广播
		if (mReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered. The catch keeps onDestroy reaching super.onDestroy().
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		super.onDestroy();
	}

	/**
	 * setPackage limits delivery to this app's own receivers.
	 */
	private void notifyClients(Intent intent) {

		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Sends the same package-limited, non-sticky broadcast as notifyClients. It is used for
	 * location updates.
	 */
	private void notifyClientsSticky(Intent intent) {

		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	private ArrayList<ZndlSpot> mSpotList;						//	景点列表
	private ArrayList<ZndlSubSpot> mCurrSubSpotList;			//	景点的子景点列表
	private TripAudioTask mTripAudioTask;
	private Handler mMyHandler;
	private String scenic;

	/**
	 * The list is recreated rather than appended to, so a reload after SPOTS_SYNC_FINISHED
	 * replaces the old spots. The city code comes from the "Version" preferences, so 460000 reads
	 * "ZNDL/scene/scene_460000". The decoded text is kept in scenic because checkSpots parses
	 * sub-spots from it later.
	 */
	private void initSpotsData() {
		
		mSpotList = new ArrayList<ZndlSpot>();
		SharedPreferences sp = getSharedPreferences("Version", Context.MODE_PRIVATE);
		String cityCode = sp.getString(Constants.CITY_CODE, "460000");
		String filePath = "ZNDL/scene/scene_"+cityCode;
		byte[] bytes = FileUtils.readSDCardFile(filePath);
		System.out.println("bytes length:::"+bytes);
		if (bytes != null){
			scenic = new String(Base64.decode(bytes,Base64.DEFAULT));
			if (scenic != null){
				ArrayList<ZndlSpot> zndlSpotList = XmlParserUtils.jsonGetSpotData(scenic);
				mSpotList.addAll(zndlSpotList);
			}else{
				Toast.makeText(this,R.string.not_scene_data_text, Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this,R.string.network_exception_text, Toast.LENGTH_LONG).show();
		}
	}

	private String mNavPath = null;
	private String mNonNavPath = null;
	
	private BroadcastReceiver mReceiver = new CommandReceiver();

	private class CommandReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Built lazily on the first command. With an SD root of /sdcard, mNavPath becomes
			// /sdcard/ZNDL/spots/nav.mp3.
			if(TextUtils.isEmpty(mNavPath)||TextUtils.isEmpty(mNonNavPath)||mNavPath == null||mNonNavPath == null){
				String rootNavPath = String.format("%s/%s", "ZNDL/spots", "nav.mp3");
				String rootNonNavPath = String.format("%s/%s", "ZNDL/spots", "nonNav.mp3");
				mNavPath = String.format("%s/%s", FileUtils.getSDCardRootAbsolutePath(), rootNavPath);
				mNonNavPath =  String.format("%s/%s", FileUtils.getSDCardRootAbsolutePath(), rootNonNavPath);
			}                               
			// Matched ignoring case. This stops sound and guiding but leaves locating running, so
			// fixes still update clients while checkSpots is skipped.
			if ("com.smart.xjy.command.COMMADN_STOP_PLAY".equalsIgnoreCase(intent.getAction())) {
				mAutoGuideState = AutoGuideState.OFF;
				writeGuideStateToLocalDB(mAutoGuideState);
				mSoundPlayer.stop();            
				Intent notifyIntent = new Intent(mAutoGuideState == AutoGuideState.ON ? "com.smart.xjy.notify.AUTOGUIDE_ON" : "com.smart.xjy.notify.AUTOGUIDE_OFF");
				notifyClients(notifyIntent);				
				
			} else if ("com.smart.xjy.command.SWITCH_LOCATION_STATE".equals(intent.getAction())) {
				
				// Toggles on the current state. ON stops locating, stops the player and plays the
				// non-nav prompt. OFF starts locating, marks ON and plays the nav prompt.
				switch (mAutoGuideState)
				{
					case ON:
						stopLocation();
						stopAudio();
						playGuideSound(mNonNavPath);
						break;
					case OFF:		
						startLocation();	
						startAudio();
						playGuideSound(mNavPath);
						break;
					default:
						break;
				}
				
				// Built after the switch, so clients get the new state, not the old one.
				Intent notifyIntent = new Intent(mAutoGuideState == AutoGuideState.ON ? "com.smart.xjy.notify.AUTOGUIDE_ON" : "com.smart.xjy.notify.AUTOGUIDE_OFF");
				notifyClients(notifyIntent);

			} else if ("com.smart.xjy.notify.SPOTS_SYNC_FINISHED".equalsIgnoreCase(intent.getAction())) {
				
				initSpotsData();
			}else if ("com.smart.xjy.command.START_TRIP".equalsIgnoreCase(intent.getAction())){
				// A second START_TRIP while a trip is ON is ignored. One task object is reused
				// across trips, but the city code is reread on every start.
				if(mTripGuideState == AutoGuideState.OFF){
					String tripId = intent.getStringExtra("id");
					if (mTripAudioTask == null) {
						mTripAudioTask = new TripAudioTask(mMyHandler, getApplicationContext());
					}
					mTripAudioTask.setCode(getSharedPreferences("Version", Context.MODE_PRIVATE).getString(Constants.CITY_CODE, "460000"));
					mTripAudioTask.start();
					mTripGuideState = AutoGuideState.ON;
					writeTripStateToLocalDB(mTripGuideState);
					writeTripIdToLocalDB(tripId);
				}
			} else if("com.smart.xjy.command.STOP_TRIP".equalsIgnoreCase(intent.getAction())
					&&mTripGuideState == AutoGuideState.ON){
				String tripId = intent.getStringExtra("id");
				if(mTripAudioTask!=null){
					mTripAudioTask.stop();
					mTripGuideState = AutoGuideState.OFF;
					writeTripStateToLocalDB(mTripGuideState);
					writeTripIdToLocalDB(tripId);
				}
			}
		}
	}

	/*************************** 百度 ********************************/
	private void startLocation() {
		
		// The manager and listener are created on demand, so startLocation works after
		// stopLocation or if onCreate's listener were missing.
		if (mLocationManager == null)
			mLocationManager = MyLocationManager.getInstance(getApplicationContext());
		
		if (mLocationListener == null)
			mLocationListener = new MyLocationListener();
		
		mLocationManager.startLocating(mLocationListener);
	}
	
	private void stopLocation() {
		
		if (mLocationManager != null)
			mLocationManager.stopLocating();		
	}

	private static SoundPlayer mSoundPlayer;
	private MyLocationManager mLocationManager = null;
	
	/**
	 * 实现实位回调监听
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// A null fix is dropped without touching the stored location.
			if (location == null)
				return;
			
			StringBuffer sb = new StringBuffer(256);

			// Only GPS and network fixes continue. Server errors and any other type return before
			// the stored location or clients are updated.
			switch (location.getLocType()) {
			
			case BDLocation.TypeGpsLocation:
				Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = TypeGpsLocation!");
				//	GPS定位结果
				sb.append("satellite: ");
				sb.append(location.getSatelliteNumber());
				break;
			case BDLocation.TypeNetWorkLocation:
				Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = TypeNetWorkLocation!");
				//	网络定位结果
				sb.append("addr: ");
				sb.append(location.getAddrStr());
				break;
			case  BDLocation.TypeServerError:
				Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = TypeServerError!");
				return;
			default:
				Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = " + String.valueOf(location.getLocType()));
				return;
			}
			
			setCurrLocation(location);
			
			notifyClients4UpdateLoc();

			if (mAutoGuideState == AutoGuideState.ON)
				checkSpots();	
			
			// While guiding is off, zeroes in place the coordinates of the remembered sub-spot
			// that checkSubSpots compares against through toString.
			if (mAutoGuideState == AutoGuideState.OFF){
				mSubSpotOnPlay.latitude = 0;
				mSubSpotOnPlay.longitude = 0;
			}
		}
	}
	
	private ZndlSubSpot mSubSpotOnPlay = new ZndlSubSpot();
	private ZndlSpot mCurrSpot = new ZndlSpot();
	
	/**
	 * The city is kept from the last fix when the new one lacks it. The other fields are
	 * overwritten even with nulls.
	 */
	private void setCurrLocation(BDLocation location) {
		
		mZndlMyLocation.latitude = location.getLatitude();
		mZndlMyLocation.longitude = location.getLongitude();	
		mZndlMyLocation.direction = location.getDirection();
		mZndlMyLocation.province = location.getProvince();
		if (location.getCity() !=null){
			mZndlMyLocation.city = location.getCity();
		}
		mZndlMyLocation.district = location.getDistrict();
		mZndlMyLocation.street = location.getStreet();
		mZndlMyLocation.streetNumber = location.getStreetNumber();
	}

	/**
	 * Runs a linear nearest-spot search with DistanceUtil distances in meters. Strict < keeps the
	 * first on ties: distances 120, 80, 80 pick index 1. An empty list shows a toast on every fix.
	 */
	private void checkSpots() {

		LogUtil.d(this.LOG_TAG,"mSpotList size::"+mSpotList.size());
		if (mSpotList.size() == 0)
		{
			Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//	取得所有当前景区景点, 找出与当前位置最近的景点
		LatLng p1LL = new LatLng(mZndlMyLocation.latitude, mZndlMyLocation.longitude);
		LatLng p2LL = new LatLng(mSpotList.get(0).latitude, mSpotList.get(0).longitude);
		double minDistance = DistanceUtil.getDistance(p1LL, p2LL);
		int indexShortestDistance = 0;
		
		for (int i = 1; i < mSpotList.size(); i++) {
			
			p2LL = new LatLng(mSpotList.get(i).latitude, mSpotList.get(i).longitude);
			double distance = DistanceUtil.getDistance(p1LL, p2LL);
			if (distance < minDistance) {
				
				minDistance = distance;
				indexShortestDistance = i;
			}
		}
		
		if (indexShortestDistance < 0) {
			
			return;
		}
		
		ZndlSpot spotShortestDistance = mSpotList.get(indexShortestDistance);
		LogUtil.e(this.LOG_TAG,"short lat::" + spotShortestDistance.latitude+" short lon:"+spotShortestDistance.longitude);
		LogUtil.e(this.LOG_TAG,"mcurrSpot lat ::" + mCurrSpot.latitude+" mcurrSpot lon::"+mCurrSpot.longitude);
		//	当距离在半径范围内, 则进行子景点数据处理
		if (minDistance <= spotShortestDistance.radius) {
			
			mCurrSpot = spotShortestDistance;
			// Reparses the sub-spots from the stored JSON on every fix inside the radius. An empty
			// result skips checkSubSpots, whose search needs at least one entry.
			mCurrSubSpotList = XmlParserUtils.jsonGetSubSpotData(scenic, mCurrSpot.scenicCode);
			System.out.println("++smart service code :"+mCurrSpot.code+" citycode:"+mCurrSpot.cityCode+"fafafa "+spotShortestDistance.code);
			if(!mCurrSubSpotList.isEmpty()){
				checkSubSpots(mCurrSpot.cityCode);
			}
		}
		
	}
	
	private void notifyClients4UpdateLoc()
	{
		Intent intent = new Intent();

		intent.setAction("com.smart.xjy.notify.UPDATE_LOCATION");
		intent.putExtra(MztLocation.class.getName(), mZndlMyLocation);
		
		notifyClientsSticky(intent);
	}

	/**
	 * Uses the same nearest search as checkSpots, over the sub-spots of the current spot. A
	 * broadcast goes out only when the nearest in-radius sub-spot differs by toString from the
	 * last one announced. Staying inside one sub-spot therefore does not repeat its guide.
	 */
	private void checkSubSpots(String cityCode) {
		
		if (mCurrSubSpotList == null)
			return;
		
		//	取得所有当前景区景点, 找出与当前位置最近的子景点
		LatLng p1LL = new LatLng(mZndlMyLocation.latitude, mZndlMyLocation.longitude);
		LatLng p2LL = new LatLng(mCurrSubSpotList.get(0).latitude, mCurrSubSpotList.get(0).longitude);
	
		double minDistance = DistanceUtil.getDistance(p1LL, p2LL);
		
		int indexShortestDistance = 0;
		for (int i = 1; i < mCurrSubSpotList.size(); i++) {
			
			p2LL = new LatLng(mCurrSubSpotList.get(i).latitude, mCurrSubSpotList.get(i).longitude);
			
			double distance = DistanceUtil.getDistance(p1LL, p2LL);
			if (distance < minDistance) {
				
				minDistance = distance;
				indexShortestDistance = i;
			}
		}
		
		ZndlSubSpot subSpotShortestDistance = mCurrSubSpotList.get(indexShortestDistance);
		
		//	当距离在半径范围内, 则通知开始子景点讲解
		if (minDistance <= subSpotShortestDistance.radius) {
			
			// The media name is the sub-spot code followed by the configured audio suffix. It is
			// passed along as the broadcast's "mediaName" extra.
			String mediaName = subSpotShortestDistance.code + Constants.AUDIO_FILE_POSTFIX;
			
			if (!subSpotShortestDistance.toString().equals(mSubSpotOnPlay.toString())) {

				mSubSpotOnPlay = subSpotShortestDistance;
				Intent intent = new Intent();
				intent.setAction("cn.welverex.minzutong.notify.START_GUIDING_SCENIC");
				intent.putExtra("stpotName", subSpotShortestDistance.name);
				intent.putExtra("cityCode", cityCode);
				intent.putExtra("mediaName", mediaName);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Exceptions from setting the source, such as an unreadable path, are printed and swallowed.
	 * Playback itself runs asynchronously.
	 */
	private void playGuideSound(String soundPath) {
		try {
			mSoundPlayer.setSoundSource(soundPath);
			mSoundPlayer.asyncPlay();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
