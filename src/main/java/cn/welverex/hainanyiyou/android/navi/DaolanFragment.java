/*
 * Shows scenic spots on a Baidu map inside a fragment, and lets the user open a pop-up for each
 * spot, start navigation, add a spot to a trip plan and play audio guides for its sub-spots.
 * onCreateView builds the map, the pop-up views and the broadcast receivers, loads the spot data
 * held by the application and starts the location service; onResume then draws one marker per spot
 * through a background task. Broadcasts from the service move the location icon, switch auto-guide
 * mode and start a scenic audio, which also draws that scene's sub-spot markers. Each marker
 * carries a Bundle whose "type" key sends taps to onSpotTap or onSubSpotTap. Spot markers also
 * pack their fields into one pipe-joined string, which onSpotTap splits by position.
 */
package cn.welverex.hainanyiyou.android.navi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.activitiy.MZTWebActivity;
import cn.welverex.hainanyiyou.android.android.data.MztLocation;
import cn.welverex.hainanyiyou.android.android.data.RemoteResDownloadHelper;
import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.service.MztDaolanService;
import cn.welverex.hainanyiyou.android.service.SmartService;
import cn.welverex.hainanyiyou.android.util.CityCodeUtils;
import cn.welverex.hainanyiyou.android.util.Common;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.GophyAdapter;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.MztFile;
import cn.welverex.hainanyiyou.android.util.MztSpotDataUtils;
import cn.welverex.hainanyiyou.android.util.MztXmlParserUtils;
import cn.welverex.hainanyiyou.android.util.NaviUtils;
import cn.welverex.hainanyiyou.android.util.NetworkUtils;
import cn.welverex.hainanyiyou.android.util.SystemUtils;
import cn.welverex.hainanyiyou.android.widget.PlayerBarView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.OpenClientUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 在地图上标注景点 1. 在地图上显示景区位置 2. 给定一个目的地进行导航 3. 景区介绍
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class DaolanFragment extends Fragment {
	public static final int FLAG_FROM_SCENEDETAIL = -100;
	private static final String TAG = DaolanFragment.class.getSimpleName();

	private static final int MARKER_Z_INDEX = 10;
	// Sub-spot markers get a higher z-index (12) than spot markers (11), so where the two overlap
	// the sub-spot icon is drawn on top.
	private static final int SPOTS_MARKER_Z_INDEX = 11;
	private static final int SUB_SPOTS_MARKER_Z_INDEX = 12;
	// Counts the lines written by showDebugInfo. It is static, so the count keeps going across
	// fragment instances.
	private static long locCount = 0;

	// The hh pattern is a 12-hour clock with no AM/PM marker, so 13:05:00 shows as 01:05:00 in the
	// debug text.
	private static SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat("hh:mm:ss");

	// Maps keys of the form "spot_audio_" + city code + spot code to a file name under
	// MztFile.getSpotsDir(). It is filled by initSpotsData, either from the application or from
	// MztSpotDataUtils.
	private static HashMap<String, String> mSpotFileMap;
	static String scenic;
	// Code of the spot whose sub-spots are drawn now. It is static, so it outlives the fragment
	// instance, and onDestroy sets it back to "-1".
	static String currParentSpotCode = "-1";
	private AutoCompleteTextView autoCompleteTextViewSearch;
	private Button btnZoomIn, btnZoomOut;
	private Context mContext;
	private MapView mMapView;

	private TextView mDebugText1;
	private TextView mDebugText2;

	MyLocationData mLocData;

	// These windows are rebuilt on every tap around the shared pop-up views, because each
	// InfoWindow is tied to one position and one y offset.
	private InfoWindow spotInfoWindow;
	private InfoWindow simpleSpotInfoWindow;

	private InfoWindow subSpotInfoWindow;

	// Inflated once by initSpotPopView and initSubSpotPopView and reused on every tap, so their
	// child views keep the listeners set by the latest tap.
	private View mSpotPopView, mSimpleSpotPopView, mSubSpotPopView;

	private PlayerBarView mPlayerBar;

	// Id passed to the host activity's showDialog, so the dialog itself is built by that
	// activity's onCreateDialog.
	private final int DIALOG_CONFIRM_OPEN_GPS = 4;

	// 时刻调整地图中心到定位的位置
	private final int MAP_MODE_DAOLAN = 0;
	// 不管定位位置
	private final int MAP_MODE_NORMAL = 1;

	// 详单页面跳转过来的Bundle
	private Bundle specifiedMarkerBundle;
	// Set to true by the marker task while specifiedMarkerBundle is present. While it is true,
	// showMyLocationOnMap neither follows the location nor makes the first-fix zoom, so the map
	// stays on the spot chosen on the detail page.
	boolean isFromSceneDetail = false;
	private ArrayList<ZndlSpot> mSpotList;

	private ArrayList<ZndlCity> mCityList;
	// Keyed by the city code that CityCodeUtils.name2code returns for a city name, as switchCity
	// and initSpotsData look it up.
	private HashMap<String, ArrayList<ZndlSpot>> mCitySpotMap;
	private String curCity, curDistrict;

	private BaiduMap mBaiduMap;
	// At most one marker task is kept: markerOptions2MapAsyncTask stops this one before it starts
	// the next.
	private MarkerOptions2MapAsyncTask mOptions2MapAsyncTask = null;
	private ImageView btnAudio;
	private ImageView mBtnMyLocation;
	private MztLocation mMztMyLocation;
	// Read by the marker loop before each spot. stopMarkerOption2MapAsyncTask clears it, and it is
	// set back to true before each new task and when a task ends normally.
	private boolean canMapOptionRunning = true;
	// handleOfActivity comes from the host and receives SWITCH_CITYNAME and AUTOGUIDE messages.
	// mMyHandler is built in onCreate on the main thread, so marker taps posted by the background
	// task run on the UI thread.
	private Handler handleOfActivity, mMyHandler;
	private BroadcastReceiver mServiceNotificationReceiver;

	private Button imgBtnSearchSecene;
	private View root; // 缓存Fragment view

	// The listener set in initMapCallBack writes each successful reverse-geocode address into
	// curCity, curDistrict and mMztMyLocation.
	private GeoCoder mGeocoder = GeoCoder.newInstance();

	// Kept so that showSubSpotsOnMap can remove the previous scene's sub-spot markers before it
	// draws new ones.
	private List<Marker> subSpotMarkers = new ArrayList<Marker>();
	private BitmapDescriptor subSpotMarkerBd = null;

	// Filled by the marker task in the order of the spot list. searchSpot scans it by name, so
	// only spots drawn at the moment can be found.
	private List<Marker> spotMarkers = new ArrayList<Marker>();
	private BitmapDescriptor spotMarkerBd = null;
	private BitmapDescriptor simpleSpotMarkerBd = null;

	// In MAP_MODE_DAOLAN, showMyLocationOnMap recenters the map on every fix. The audio button and
	// the auto-guide broadcasts switch the mode, and playing a sub-spot audio sets it back to
	// normal.
	private int mMapMode = MAP_MODE_NORMAL;

	// Message code the marker task uses to hand mMyHandler the marker that matches the coordinates
	// from the detail page.
	private static final int SPOT_TAP_LOCATION = 200;

	public boolean isFromActivityResult = false;

	private boolean debug = false;

	// True while auto guide is on. It is flipped by the audio button and read again from
	// SharedPreferences on each auto-guide broadcast.
	public boolean mAutoGuideState = false;

	public SmartService.AutoGuideState mTripAudioState = SmartService.AutoGuideState.OFF;

	private MyLocationManager mLocationManager = null;

	MyOnMarkerLis myMarkerLis = new MyOnMarkerLis();

	private String lastDebugText = new String();

	// The first fix that is not from the detail page centers the map at zoom 11, then this flag is
	// cleared so later fixes keep the user's zoom.
	boolean isFirstLoc = true;

	// Must be set before onCreateView's initSpotsData for the city message to be sent, since
	// initSpotsData skips the message while this is null.
	public void setHandleOfActivity(Handler handleOfActivity) {
		this.handleOfActivity = handleOfActivity;
	}

	// The Bundle holds "lat" and "lon" strings. While it is set, onResume asks the activity for
	// the whole province, and the marker task taps the spot whose coordinates match exactly.
	public void setSpecifiedmarkerBundle(Bundle specifiedmarkerBundle) {
		this.specifiedMarkerBundle = specifiedmarkerBundle;
	}

	/*
	 * 标记点点击监听事件
	 */
	class MyOnMarkerLis implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			Log.i(TAG, "dbg onMarkerClick");
			if (mBaiduMap != null) {
				mBaiduMap.hideInfoWindow();
			}

			// Taps are routed by the "type" extra each marker was built with: "spot" from the
			// marker task, "subSpot" from showSubSpotsOnMap. Any other type returns false, leaving
			// the tap unhandled here.
			if (marker.getExtraInfo().getString("type").equals("spot")) {
				return onSpotTap(marker);
			} else if (marker.getExtraInfo().getString("type").equals("subSpot")) {
				return onSubSpotTap(marker);
			}
			return false;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root must exist before initMap and the setup methods below, which look up their views in
		// it; mContext was already set in onCreate.
		root = inflater.inflate(R.layout.activity_daolan, null);

		Log.i(TAG, "fragment---onCreateView---");

		mPlayerBar = new PlayerBarView(root.findViewById(R.id.playBar), mContext);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.welverex.hainanyy.webaudioplaying.Action");
		// This receiver stops the player bar when web audio starts. onDestroy unregisters it.
		mContext.registerReceiver(mWebAudioPlayingReceiver, intentFilter);

		mMapView = (MapView) root.findViewById(R.id.bmapsView);
		// When GPS is off, this may ask the host activity to show its confirm dialog; the map
		// setup goes on either way.
		checkGps();
		initMap();

		subSpotMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.icon_subspot);
		spotMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.icon_poi);
		simpleSpotMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.icon_poi_simple);

		mBtnMyLocation = (ImageView) root.findViewById(R.id.btnMyLocation);
		mBtnMyLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "mBtnMyLocation onClick");
				// Recenters on the last known location and keeps the zoom. It does nothing until a
				// location has arrived, either from MyLocationManager or from a service broadcast.
				if (mBaiduMap != null && mMztMyLocation != null) {
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
							mMztMyLocation.latitude, mMztMyLocation.longitude)));
				}
			}

		});

		setupNavButton();
		initSpotPopView();
		initSubSpotPopView();
		setupServiceNotificationReceiver();

		// 获取Application持有的定位数据
		mLocationManager = MyLocationManager.getInstance(mContext);
		// Uses the location already stored by MyLocationManager, so the icon can appear before the
		// service's first broadcast. With none stored, the map stays on the start center set in
		// initMap.
		MyLocationData locData = mLocationManager.getAppLocData();
		if (locData != null) {
			mMztMyLocation = new MztLocation(locData.latitude, locData.longitude);
			showMyLocationOnMap(locData);
		}

		initMapCallBack();

		// Must run before initSearch, because the search suggestions are built from mSpotList.
		initSpotsData();
		initSearch();

		// The service sends the location and guide broadcasts that mServiceNotificationReceiver
		// handles.
		startDaolanService();

		return root;
	}

	// start DaolanService to monitor user's position
	private void startDaolanService() {
		Intent intent = new Intent(getActivity(), MztDaolanService.class);
		mContext.startService(intent);
	}

	// stop DaolanService
	private void stopDaolanService() {
		Intent intent = new Intent(getActivity(), MztDaolanService.class);
		mContext.stopService(intent);
	}

	// 开启自动导览
	private void startAutoGuide() {
		mAutoGuideState = true;
		Intent intent = new Intent("cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_ON");

		mBaiduMap.hideInfoWindow();
		// FOLLOWING mode keeps the location icon at the map center as new data arrives. The
		// broadcast below tells listeners that auto guide is on.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null));

		mContext.sendBroadcast(intent);

		// 地图上显示定位点，并将地图中心移到定位点
		if (mLocationManager != null) {
			MyLocationData locData = mLocationManager.getAppLocData();
			showMyLocationOnMap(locData);
		}

		// Requires setHandleOfActivity to have been called; handleOfActivity is used here without
		// a null check. AUTOGUIDE_ON follows a start.
		handleOfActivity.obtainMessage(DaohangActivity.AUTOGUIDE_ON).sendToTarget();
	}

	// 停止自动导演
	public void stopAutoGuide() {
		// NORMAL mode stops the map from following the location icon; markers and the player are
		// left as they are.
		mAutoGuideState = false;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));

		Intent intent = new Intent("cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_OFF");
		mContext.sendBroadcast(intent);

		// AUTOGUIDE_OFF follows a stop; the handler must already be set.
		handleOfActivity.obtainMessage(DaohangActivity.AUTOGUIDE_OFF).sendToTarget();
	}

	// 退出导览
	public void exitDaolan() {
		// Only broadcasts a stop-play action; map mode and mAutoGuideState are not changed here.
		LogUtil.e("dev", "exitDaolan ---");
		Intent intent = new Intent("cn.welverex.hainanyiyou.android.MZT_STOP_PLAY");
		mContext.sendBroadcast(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		mMyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Log.i(TAG, "----mMyHandler : get message: " + String.valueOf(msg.what));

				switch (msg.what) {
				case SPOT_TAP_LOCATION:
					// The marker comes from the background marker task. The tap runs here on the
					// main thread, then the map is moved to center on the marker.
					if (msg.obj != null && msg.obj instanceof Marker) {
						Marker marker = (Marker) msg.obj;
						onSpotTap(marker);
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
					}
					break;
				default:
					break;

				}
			}
		};

	}

	private void initMapCallBack() {
		mGeocoder.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
	}

	private class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On an error result, shows the error name in a toast and changes nothing. On success,
			// it writes the address into mMztMyLocation, which assumes a location has already been
			// received.
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				if (result.error != null) {

					Toast.makeText(mContext, result.error.toString(), Toast.LENGTH_SHORT).show();
				}
			} else {
				curCity = result.getAddressDetail().city;
				curDistrict = result.getAddressDetail().district;

				Log.i(TAG, "=====++++====city::" + curCity + " district::" + curDistrict);
				Log.i(TAG, "==citylength::==" + curCity.length() + " district::" + curDistrict.length());
				mMztMyLocation.province = result.getAddressDetail().province;
				mMztMyLocation.city = result.getAddressDetail().city;
				mMztMyLocation.district = result.getAddressDetail().district;
				mMztMyLocation.street = result.getAddressDetail().street;
				mMztMyLocation.streetNumber = result.getAddressDetail().streetNumber;

			}
		}

	}

	// Reads the stored auto-guide flag from the trip preferences. It is false when the flag has
	// never been written.
	private boolean readGuideStateFromLocalDB() {
		SharedPreferences sp = mContext.getSharedPreferences(Constants.LOCAL_DB_TRIP,
				Context.MODE_PRIVATE);
		return sp.getBoolean(Constants.LOCAL_DB_GUIDE_STATE, false);
	}

	private void startMicAnimation() {
		LogUtil.d("dev", "---startMicAnimation---");
		// The cast on the next line relies on R.anim.animation_mic being an animation-list, since
		// getDrawable must return an AnimationDrawable.
		btnAudio.setImageResource(R.anim.animation_mic);
		final AnimationDrawable anim = (AnimationDrawable) btnAudio.getDrawable();
		anim.start();
	}

	private void stopMicAnimation() {
		Log.i(TAG, "stopMicAnimation");
		// Swapping in the static mic image takes the running AnimationDrawable off the view.
		btnAudio.setImageResource(R.drawable.mic);
	}

	/**
	 * 初始化底数据
	 */
	private void initSpotsData() {
		mSpotFileMap = ZndlApplication.mSpotFileMap;
		this.mSpotList = ZndlApplication.mSpotList;
		this.mCityList = ZndlApplication.mCityList;
		this.mCitySpotMap = ZndlApplication.mCitySpotMap;

		// If any one of the four shared structures is missing, all four are reloaded through
		// MztSpotDataUtils, so they always come from the same source.
		if (mSpotFileMap == null || mSpotList == null || mCityList == null || mCitySpotMap == null) {
			MztSpotDataUtils.initSpotsData(getActivity());
			mSpotFileMap = MztSpotDataUtils.mSpotFileMap;
			this.mSpotList = MztSpotDataUtils.mSpotList;
			this.mCityList = MztSpotDataUtils.mCityList;
			this.mCitySpotMap = MztSpotDataUtils.mCitySpotMap;
		}

		SharedPreferences preferences = getActivity().getSharedPreferences("tempdata",
				Context.MODE_APPEND);
		// Gives an empty string when no city has been saved, and that case selects the province
		// name below.
		String city = preferences.getString("city", "");
		if (handleOfActivity != null) {
			// SWITCH_CITYNAME carries a city name in obj: the saved city, or the province name when none
			// is saved.
			Message msg = handleOfActivity.obtainMessage(DaohangActivity.SWITCH_CITYNAME);

			if (!TextUtils.isEmpty(city)) {
				ArrayList<ZndlSpot> list = mCitySpotMap.get(CityCodeUtils.name2code(getActivity(), city));
				msg.obj = city;
			} else {
				ArrayList<ZndlSpot> list = this.mSpotList;
				msg.obj = this.getString(R.string.hainansheng);
			}

			msg.sendToTarget();
		}
	}

	private void checkGps() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// A failure to query the provider leaves this false, so it is treated as GPS being off.
		boolean lmProviderEnable = false;
		try {
			lmProviderEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!lmProviderEnable) {
			SharedPreferences sp = mContext.getSharedPreferences("MztMainActivity",
					Context.MODE_PRIVATE);
			// Defaults to true, so the dialog shows until something stores false under this key.
			boolean shouldShowGpsDialog = sp.getBoolean("showConfirmGpsDialog", true);

			if (shouldShowGpsDialog) {
				((Activity) mContext).showDialog(DIALOG_CONFIRM_OPEN_GPS);
			}
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapstatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapstatus) {

			}

			@Override
			public void onMapStatusChange(MapStatus mapstatus) {
			}
		});
		mMapView.showZoomControls(false);

		// 设置地图中心及缩放比例
		MapStatus.Builder builder = new MapStatus.Builder();
		// The start zoom is the SDK maximum minus 11; for example, a maximum of 21 gives zoom 10.
		MapStatus status = builder.target(new LatLng(20.020018, 110.315985) /* 海口市 */
		)
				.zoom(mBaiduMap.getMaxZoomLevel() - 11).build();

		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(status);

		// With no compass and no overlook or rotate gestures, the map stays flat and north-up.
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(false);
		// 如果设置了禁用俯视手势，将无法通过双指下拉切换到2D模式，也无法在3D模式下进入街景，地图初始是以3D模式显示。
		uiSettings.setOverlookingGesturesEnabled(false);
		// 设为false，设置是否允许通过手势来旋转地图。
		uiSettings.setRotateGesturesEnabled(false);

		mBaiduMap.animateMapStatus(u);

		// 设置Marker点击监听事件
		mBaiduMap.setOnMarkerClickListener(myMarkerLis);

		// Enable my location layer.
		mBaiduMap.setMyLocationEnabled(true);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mappoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latlng) {
				// A tap on empty map closes any open pop-up.
				if (mSpotPopView != null) {
					mSpotPopView.setVisibility(View.GONE);
				}
				mBaiduMap.hideInfoWindow();
			}

		});

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				// Touching the map takes focus away from the search box and hides the keyboard.
				mMapView.requestFocusFromTouch();
				if (autoCompleteTextViewSearch != null) {
					Common.hideKeyboard(getActivity(), autoCompleteTextViewSearch);
				}
			}
		});

		btnZoomIn = (Button) root.findViewById(R.id.zoomin);
		btnZoomOut = (Button) root.findViewById(R.id.zoomout);

		btnZoomIn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each zoom button re-enables the other one, and disables itself once the level it
				// reads reaches the SDK limit.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
				btnZoomOut.setEnabled(true);

				float zoomLevel = mBaiduMap.getMapStatus().zoom;
				if (zoomLevel >= mBaiduMap.getMaxZoomLevel()) {
					btnZoomIn.setEnabled(false);
				}
			}
		});

		btnZoomOut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.i(TAG, "zoomOutBtn onClick");
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());

				btnZoomIn.setEnabled(true);
				float zoomLevel = mBaiduMap.getMapStatus().zoom;
				if (zoomLevel <= mBaiduMap.getMinZoomLevel()) {
					btnZoomOut.setEnabled(false);
				}
			}
		});

	}

	private void initSpotPopView() {
		// Inflated without a parent, because these views are only shown inside InfoWindows.
		mSpotPopView = getActivity().getLayoutInflater().inflate(R.layout.mzt_pop_view_spot, null);

		mSimpleSpotPopView = getActivity().getLayoutInflater().inflate(
				R.layout.mzt_pop_view_simplespot, null);
	}

	private void initSubSpotPopView() {
		mSubSpotPopView = getActivity().getLayoutInflater()
				.inflate(R.layout.mzt_pop_view_subspot, null);
	}

	private void setupServiceNotificationReceiver() {
		mServiceNotificationReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.i(TAG, "action:" + action);

				// A location update zooms to the SDK maximum minus 2 and redraws the icon. Only a
				// non-null "loc" extra changes the view, but a null one still replaces
				// mMztMyLocation.
				if ("cn.welverex.hainanyiyou.android.MZT_NOTIFY_UPDATE_LOCATION".equals(action)) {
					mMztMyLocation = intent.getParcelableExtra("loc");
					Log.i(TAG, "mMztMyLocation == null " + (mMztMyLocation == null));
					if (mMztMyLocation != null) {
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap
								.getMaxZoomLevel() - 2));

						showMyLocationOnMap(new MyLocationData.Builder()
								.latitude(mMztMyLocation.latitude).longitude(mMztMyLocation.longitude)
								.accuracy(mMztMyLocation.radius).direction(mMztMyLocation.getDirection()).build());
					}
				} else if ("cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_ON".equalsIgnoreCase(action)) {
					// Auto-guide on and off both read the stored flag, not the broadcast, and
					// switch the map mode so that fixes are followed or not.
					startMicAnimation();

					mMapMode = MAP_MODE_DAOLAN;
					mAutoGuideState = readGuideStateFromLocalDB();

				} else if ("cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_OFF".equalsIgnoreCase(action)) {
					Log.i(TAG, "else if (Actions.NOTIFY_AUTOGUIDE_OFF");
					mAutoGuideState = readGuideStateFromLocalDB();
					stopMicAnimation();
					mMapMode = MAP_MODE_NORMAL;
				} else if ("cn.welverex.hainanyiyou.android.MZT_NOTIFY_START_GUIDING_SCENIC".equalsIgnoreCase(action)) {
					// Starting a scenic audio needs a known location, because mMztMyLocation is
					// read below without a null check.
					String name = intent.getStringExtra("name");
					String url = intent.getStringExtra("url");
					String cityCode = intent.getStringExtra("cityCode");
					String parentSpotCode = intent.getStringExtra("parentCode");
					String parentName = intent.getStringExtra("parentName");

					Log.i(TAG, "name = " + name + ";url = " + url + ";" + cityCode + parentSpotCode + ";"
							+ parentName);

					mPlayerBar.setTitle(parentName + "——" + name);
					mPlayerBar.show();
					// The player is reset before the new source is set, so the previous audio
					// stops and this URL replaces it.
					mPlayerBar.mPlayer.reset();
					mPlayerBar.setSource(url);
					mPlayerBar.play();
					// Draws this scene's sub-spot markers before the map moves to the user's
					// location at the SDK maximum zoom minus 2.
					drawVoicingPoints(parentSpotCode, cityCode);
					// 地图中心移到定位点并放大地图
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
							mMztMyLocation.latitude, mMztMyLocation.longitude)));
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap
							.getMaxZoomLevel() - 2));

				} else if ("cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOADING_SCENIC_FINISH".equalsIgnoreCase(action)) {
					Log.i(TAG, "---mServiceNotificationReceiver---Actions.NOTIFY_LOADING_SCENIC_FINISH");
					// load city list in main activity-->city
					initSpotsData();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_UPDATE_LOCATION");
		intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_OFF");
		intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_ON");
		intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_START_GUIDING_SCENIC");
		intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOADING_SCENIC_FINISH");
		registerAppReceiver(mServiceNotificationReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On API 33 and later, the receiver is registered as not exported, so only broadcasts sent
		// from within the app reach it; earlier versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, filter);
		}
	}

	private void setupNavButton() {
		btnAudio = ((ImageView) root.findViewById(R.id.btnAudio));
		btnAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each branch sets the flags again after the call, so the mode and state hold even
				// if a broadcast changed them in between.
				if (mAutoGuideState) {
					stopAutoGuide();

					// Stay in normal mode if auto guide is stopped by user
					mMapMode = MAP_MODE_NORMAL;
					mAutoGuideState = false;
				} else {
					mMapMode = MAP_MODE_DAOLAN;

					startAutoGuide();
					mAutoGuideState = true;
				}
			}
		});
	}

	public void showDebugInfo() {
		// Works only when debug is true and a location is known. The second text shows the
		// previous line, and the first shows the new one, for example "count=0, lat= ..., lon=
		// ..., time=...".
		if (debug && mMztMyLocation != null) {
			mDebugText2.setText(lastDebugText);

			Date date = new Date(System.currentTimeMillis());

			String time = mSimpleTimeFormat.format(date);
			String dgTxt = "count=" + locCount++ + ", " + "lat= " + mMztMyLocation.latitude + ", "
					+ "lon= " + mMztMyLocation.longitude + ", " + "time=" + time;
			lastDebugText = String.format("%s", dgTxt);
			mDebugText1.setText(dgTxt);
		}
	}

	/*
	 * 更新用户头像显示标志
	 */
	private void showMyLocationOnMap(MyLocationData locationData) {
		// A null location is ignored. On the first fix in daolan mode, two animations are issued,
		// and the later zoom-11 one decides the final view.
		if (locationData != null) {
			// Set the location data to be displayed in MapView.
			mBaiduMap.setMyLocationData(locationData);

			Log.i(TAG, "mMapMode = " + mMapMode + ";isFromSceneDetail = " + isFromSceneDetail
					+ ";isFirstLoc = " + isFirstLoc);
			// 在导览模式下，用户头像位置发生变化，地图中心也移动位置
			if (mMapMode == MAP_MODE_DAOLAN && !isFromSceneDetail) {

				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
						locationData.latitude, locationData.longitude)));
			}

			// Skipped while isFromSceneDetail is true, so isFirstLoc stays set and the first fix
			// after that flag clears still zooms.
			if (isFirstLoc && !isFromSceneDetail) {
				isFirstLoc = false;
				LatLng ll = new LatLng(locationData.latitude, locationData.longitude);
				MapStatus.Builder builder = new MapStatus.Builder();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.zoom(11.0f)
						.target(ll).build()));
			}
		}
	}

	// 景点语音播导游；在地图上画出该景点周围的子景点标记
	private void drawVoicingPoints(String parentSpotCode, String cityCode) {
		try {
			// For example, city code "A1" and spot code "07" give the key "spot_audio_A107".
			String subSpotFileName = "spot_audio_" + cityCode + parentSpotCode;
			String baseDir = MztFile.getSpotsDir();
			// If the key is missing, the path ends in "null" and opening it throws. That, and any
			// parse error, is caught below, so no sub-spots are drawn and the earlier ones stay.
			File spotAudioFile = new File(baseDir + mSpotFileMap.get(subSpotFileName));
			Log.i(TAG, "spotAudioFile = " + spotAudioFile);

			FileInputStream spotAudioStream = new FileInputStream(spotAudioFile);
			List<ZndlSubSpot> subSpotList = MztXmlParserUtils.getSubSpotData(spotAudioStream, cityCode);
			Log.i(TAG, "subSpotList.size = " + subSpotList.size());
			showSubSpotsOnMap(subSpotList, parentSpotCode);

			Log.i(TAG, "cityCode =" + cityCode + ";parentSpotCode = " + parentSpotCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理The click on the marker.
	 */

	protected boolean onSpotTap(Marker marker) {

		if (mBaiduMap != null) {
			mBaiduMap.hideInfoWindow();
		}

		final LatLng pt = marker.getPosition();

		final Bundle infoBundle = marker.getExtraInfo();

		// The pipe is escaped because split takes a regular expression, where a bare "|" means
		// alternation. The resulting indexes follow the order built in composeSpotInfo; the limit
		// -1 keeps an empty last field (a spot without a description), so index 12 is there.
		final String[] spotInfo = infoBundle.getString("spotInfo").split("\\|", -1);

		// Pop-up offsets are scaled from a 720-pixel-wide design: on a 1080-pixel screen, scale is
		// 1.5, which gives -105 for the full pop-up and -45 for the simple one.
		final int width = SystemUtils.getWH(getActivity())[0];
		final float scale = width / 720.0f;

		spotInfoWindow = new InfoWindow(mSpotPopView, marker.getPosition(), (int) (-70 * scale));
		simpleSpotInfoWindow = new InfoWindow(mSimpleSpotPopView, marker.getPosition(),
				(int) (-30 * scale));

		// The map centers on the spot before any pop-up. Field 11 then picks the pop-up: "no"
		// shows name (field 0) and description (field 12), and "yes" shows the full view. Any
		// other value shows nothing but still returns true.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(pt));

		// 没有语音导览信息
		if (spotInfo.length > 11 && spotInfo[11].equals("no")) {
			TextView title = (TextView) mSimpleSpotPopView.findViewById(R.id.title);
			title.setText(spotInfo[0]);
			TextView description = (TextView) mSimpleSpotPopView.findViewById(R.id.description);
			description.setText(spotInfo[12]);
			
			ImageView btnPutInTripPlan = (ImageView) mSimpleSpotPopView.findViewById(R.id.iv_puttrip);
			
			btnPutInTripPlan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBaiduMap.hideInfoWindow();
					addTripPlan(spotInfo[0], pt.latitude, pt.longitude);

				}
			});
			mBaiduMap.showInfoWindow(simpleSpotInfoWindow);
		} else if (spotInfo.length > 11 && spotInfo[11].equals("yes")) {

			// 有语音导览信息
			if (mSpotPopView != null) {
				mSpotPopView.setVisibility(View.VISIBLE);
			}

			final ImageView imageSpot = (ImageView) mSpotPopView.findViewById(R.id.imageSpot);

			TextView textSpotName = (TextView) mSpotPopView.findViewById(R.id.textSpotName);

			RelativeLayout btnDriving = (RelativeLayout) mSpotPopView.findViewById(R.id.btnDriving);

			ImageView btnPutInTripPlan = (ImageView) mSpotPopView.findViewById(R.id.iv_puttrip);

			RelativeLayout btnDrawVoicingPoints = (RelativeLayout) mSpotPopView
					.findViewById(R.id.btnDrawVoicingPoints);

			RelativeLayout btnDetails = (RelativeLayout) mSpotPopView.findViewById(R.id.btnDetails);

			textSpotName.setText(spotInfo[0]);

			btnDriving.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The window is hidden before the location check, so a tap with no fix just
					// closes it.
					mBaiduMap.hideInfoWindow();
					// No fix yet: there is no start to drive from.
					if (mMztMyLocation == null) {
						return;
					}

					// When the map app is missing, the user is offered the download; otherwise
					// navigation starts from the current location to the marker.
					if (!SystemUtils.isAvailable(getActivity(), "com.baidu.BaiduMap")) {
						Log.i(TAG, getString(R.string.bdmap_not_install));
						NaviUtils.showDownloadMapDialog(getActivity(), new LatLng(
								mMztMyLocation.latitude, mMztMyLocation.longitude), marker.getPosition(),
								spotInfo[0]);
					} else {
						NaviUtils.openBaiduNavi(getActivity(), new LatLng(mMztMyLocation.latitude,
								mMztMyLocation.longitude), marker.getPosition(), spotInfo[0]);
					}
				}
			});

			btnPutInTripPlan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBaiduMap.hideInfoWindow();
					addTripPlan(spotInfo[0], pt.latitude, pt.longitude);

				}
			});

			btnDrawVoicingPoints.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBaiduMap.hideInfoWindow();

					// Field 6 is the spot code and field 10 the city code. The map then zooms to
					// the SDK maximum minus 8, centered on the spot.
					drawVoicingPoints(spotInfo[6], spotInfo[10]);

					Log.e(TAG, "mBaiduMap.getMaxZoomLevel() == " + mBaiduMap.getMaxZoomLevel());
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
							.zoom(mBaiduMap.getMaxZoomLevel() - 8).target(pt).build()));
				}
			});

			btnDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail page id is the city code followed by the spot code, and the name
					// comes from the marker's Bundle.
					Intent intent = new Intent(mContext, MZTWebActivity.class);

					String name = infoBundle.getString("name", "");
					String sceneDetailUrl = String
							.format("http://www.scenic-guide.example/index.php/web/scene/show?id=%s&name=%s",
									spotInfo[10] + spotInfo[6], name);
					LogUtil.e("dev", " sceneDetailUrl = " + sceneDetailUrl);
					intent.putExtra("url", sceneDetailUrl);
					startActivityForResult(intent, 0);
				}
			});

			// 更新图标
			String imageFileName = spotInfo[10] + spotInfo[6] + Constants.PIC_FILE_POSTFIX;
			// The picture file name is the city code, then the spot code, then the picture suffix,
			// read from the spots directory.
			Log.i(TAG, "imageFileName = " + imageFileName);
			String fullPath = MztFile.getSpotsDir() + imageFileName;
			Bitmap bm = BitmapFactory.decodeFile(fullPath);
			// A missing picture is downloaded, and the window opens in the callback once the file
			// is ready. If external storage is not ready, the window opens at once with no
			// picture.
			if (bm == null && FileUtils.isExternalStorageReady()) {
				RemoteResDownloadHelper remoteResDownloadHelper = new RemoteResDownloadHelper();
				remoteResDownloadHelper
						.setOnResReadyListener(new RemoteResDownloadHelper.OnResReadyListener() {
							@Override
							public void onResReady(String fullPath) {
								imageSpot.setImageBitmap(BitmapFactory.decodeFile(fullPath));
								mBaiduMap.showInfoWindow(spotInfoWindow);
							}
						});
				String url = "http://203.0.113.27/upload/spot_pic/" + imageFileName;
				Log.e("dev", "url == " + url);
				remoteResDownloadHelper.doTask(url, MztFile.getSpotsDir(), imageFileName);
			} else {
				imageSpot.setImageBitmap(bm);
				mBaiduMap.showInfoWindow(spotInfoWindow);
			}
		}
		return true;
	}

	public void showDownloadMapDialog(final LatLng startPoint, final LatLng endPoint,
			final String endname) {
		// The negative button sends the user to get the latest map app. The positive button tries
		// navigation at once through openBaiduNavi.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.bdmap_not_install));
		builder.setNegativeButton(getString(R.string.bdmap_app_navi),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						OpenClientUtil.getLatestBaiduMapApp(getActivity());
					}
				});
		builder.setPositiveButton(getString(R.string.wyb), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				openBaiduNavi(startPoint, endPoint, endname);
			}
		});
		builder.create().show();
	}

	private void openBaiduNavi(LatLng startPoint, LatLng endPoint, String endname) {
		Log.i(TAG, "---openBaiduNavi---" + startPoint.latitude + "," + startPoint.longitude);

		// The start point is labelled with the "my location" string resource and the end point
		// with the spot name.
		NaviParaOption para = new NaviParaOption();
		para.startPoint(startPoint);
		para.startName(getString(R.string.wdwz));
		para.endPoint(endPoint);
		para.endName(endname);

		try {
			// If the installed map app cannot navigate, the exception is only printed, so the user
			// sees nothing happen.
			BaiduMapNavigation.openBaiduMapNavi(para, mContext);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
		}
	}

	protected boolean onSubSpotTap(Marker marker) {
		mContext.getSharedPreferences("Version", Context.MODE_PRIVATE);
		final Bundle infoBundle = marker.getExtraInfo();

		mSubSpotPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		final int width = SystemUtils.getWH(getActivity())[0];
		final float scale = width / 720.0f;

		// The same 720-pixel scale as onSpotTap is used, so the pop-up sits 70 scaled pixels above
		// the marker.
		subSpotInfoWindow = new InfoWindow(mSubSpotPopView, marker.getPosition(), (int) (-70 * scale));

		mBaiduMap.hideInfoWindow();

		// 更新图标
		ImageView imageSubSpot = (ImageView) mSubSpotPopView.findViewById(R.id.imageSubSpot);

		// The picture comes from the parent spot's code, so every sub-spot of one scene shows the
		// same image.
		String imageFileName = infoBundle.getString("city_code")
				+ infoBundle.getString("parentSpotCode") + Constants.PIC_FILE_POSTFIX;
		String fullPath = MztFile.getSpotsDir() + imageFileName;
		Bitmap bm = BitmapFactory.decodeFile(fullPath);
		imageSubSpot.setImageBitmap(bm);

		TextView textSubSpotName = (TextView) mSubSpotPopView.findViewById(R.id.textSubSpotName);

		textSubSpotName.setText(infoBundle.getString("name"));

		mBaiduMap.showInfoWindow(subSpotInfoWindow);

		// This button is looked up in the fragment layout, and its listener is replaced on each
		// sub-spot tap, so it plays the sub-spot tapped last.
		Button btnPlayMultiMedia = (Button) root.findViewById(R.id.btnPlayMultiMedia);
		btnPlayMultiMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mBaiduMap.hideInfoWindow();

				if (!NetworkUtils.isNetworkConnected(mContext)) {
					Toast.makeText(mContext, R.string.no_network_error, Toast.LENGTH_SHORT).show();
				} else {

					try {
						// The media name is city code + parent code + sub-spot code + ".mp3",
						// looked up under ZNDL/MZT/download on the SD card root.
						String totalMediaName = infoBundle.getString("city_code")
								+ infoBundle.getString("parentSpotCode") + infoBundle.getString("code")
								+ ".mp3";
						String localPath = String.format("%s/%s", "ZNDL/MZT/download", totalMediaName);

						Log.i(TAG, "localPath = " + localPath);

						mPlayerBar.setTitle(infoBundle.getString("name"));
						// No media file yet, remote address;
						if (!FileUtils.SDCardFileExists(localPath)) {
							// No local copy exists, so the audio is streamed from a server folder
							// named after the city code.
							String url = "http://203.0.113.27/style/scene/mp3/"
									+ infoBundle.getString("city_code") + "/" + totalMediaName;
							mPlayerBar.setSource(url);
						} else {
							// Play local file
							String mediaFullPath = String.format("%s/%s",
									FileUtils.getSDCardRootAbsolutePath(), localPath);
							LogUtil.d(TAG, "AbsolutePath: " + FileUtils.getSDCardRootAbsolutePath()
									+ ", localPath: " + localPath);
							LogUtil.d(TAG, "dev.user test mediaFullPath: " + mediaFullPath);
							mPlayerBar.setSource(mediaFullPath);
						}

						mPlayerBar.playAndShow();
						// Playing a sub-spot ends daolan mode here: the animation stops and the
						// map stops following. No auto-guide-off broadcast is sent from here.
						if (mMapMode == MAP_MODE_DAOLAN) {
							stopMicAnimation();
							mMapMode = MAP_MODE_NORMAL;
							mAutoGuideState = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		return true;
	}

	private String composeSpotInfo(ZndlSpot spot) {
		// Joins 13 fields with "|" in the order onSpotTap reads them: 0 name, 6 code, 10 city
		// code, 11 hasAudio, 12 description. A null field becomes the text "null", and a "|"
		// inside a field would shift the later indexes.
		return String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", spot.getName(), spot.getType(),
				spot.getPrice(), spot.getOpentime(), spot.getAddress(), spot.getPhone(), spot.getCode(),
				spot.getMinutes(), spot.getGrade(), spot.getRadius(), spot.getCityCode(),
				spot.getHasAudio(), spot.getDescription());
	}

	/**
	 * Add markers to the map
	 * 
	 * @param spotList
	 */
	private void showSpotsOnMap(List<ZndlSpot> spotList) {
		Log.i(TAG, "---showSpotsOnMap---");
		if (spotList != null) {
			Log.i(TAG, "dbg  + spotList.size = " + spotList.size());
		}
		// A null or empty list leaves the markers on the map untouched.
		if (spotList == null || spotList.isEmpty()) {
			return;
		}
		if (mBaiduMap != null) {
			// clear removes every overlay, sub-spot markers included, before the task adds the new
			// spot markers.
			mBaiduMap.clear();
		}
		if (spotMarkers != null) {
			this.spotMarkers.clear();
		}

		markerOptions2MapAsyncTask(spotList);

	}

	private void markerOptions2MapAsyncTask(List<ZndlSpot> spotList) {
		// The old task is stopped before the flag is set to true again, so its loop can only exit
		// through isCancelled.
		stopMarkerOption2MapAsyncTask();
		canMapOptionRunning = true;
		mOptions2MapAsyncTask = new MarkerOptions2MapAsyncTask(spotList);
		mOptions2MapAsyncTask.execute((Void) null);
	}

	// Builds one marker per spot in the background. It stops early when canMapOptionRunning is
	// cleared, the task is cancelled or the map is gone.
	private class MarkerOptions2MapAsyncTask extends AsyncTask<Void, Void, Void> {
		private List<ZndlSpot> mSpotList = null;

		public MarkerOptions2MapAsyncTask(List<ZndlSpot> spotList) {
			this.mSpotList = spotList;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AsyncTask does not call onPostExecute for a cancelled task, so this runs only after
			// a complete pass.
			canMapOptionRunning = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mSpotList == null || mSpotList.isEmpty() || mSpotList.size() <= 0 || mBaiduMap == null) {
				return null;
			}

			String lat = "";
			String lon = "";
			Bundle b = null;

			// The Bundle is read on each run, so every redraw while it is set taps the matching
			// spot again.
			if ((b = specifiedMarkerBundle) != null) {
				isFromSceneDetail = true;

				lat = b.getString("lat");
				lon = b.getString("lon");
			}

			for (ZndlSpot spot : mSpotList) {
				// Cooperative stop flag. cancel(true) alone does not end this loop, so each
				// iteration checks the flag and the task's own cancel: the flag is set again at once
				// for the newer task, so an older task stops adding markers on isCancelled().
				if (!canMapOptionRunning || isCancelled()) {
					return null;
				}

				MarkerOptions markerOptions = new MarkerOptions();
				// Spot coordinates go through MztXmlParserUtils.convert before use, while sub-spot
				// markers use their raw coordinates.
				markerOptions.position(MztXmlParserUtils.convert(new LatLng(spot.latitude, spot.longitude)));

				Bundle b1 = new Bundle();
				b1.putString("name", spot.getName());
				b1.putString("code", spot.getCode());
				b1.putString("city_code", spot.getCityCode());
				b1.putString("spotInfo", composeSpotInfo(spot));
				b1.putString("type", "spot");
				markerOptions.extraInfo(b1);
				// Only "yes" gets the full audio icon; "no" and any other value get the simple
				// icon.
				if (spot.getHasAudio().equals("no")) {
					markerOptions.icon(simpleSpotMarkerBd);
				} else if (spot.getHasAudio().equals("yes")) {
					markerOptions.icon(spotMarkerBd);
				} else {
					markerOptions.icon(simpleSpotMarkerBd);
				}
				markerOptions.title(spot.getCityCode());
				markerOptions.perspective(true);
				if (mBaiduMap == null) {
					return null;
				}
				markerOptions.zIndex(SPOTS_MARKER_Z_INDEX);
				Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
				spotMarkers.add(marker);

				// 对应网页中的景点
				if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)
						&& Double.valueOf(lat) == spot.latitude
						&& Double.valueOf(lon) == spot.longitude) {
					// Reached only when the detail page's lat/lon strings parse to exactly the
					// spot's raw coordinates; for example, "20.5" matches 20.5 but "20.50001" does
					// not.
					Message msg = new Message();
					msg.what = SPOT_TAP_LOCATION;
					msg.obj = marker;
					mMyHandler.sendMessage(msg);
				}

			}

			return null;
		}

	}

	public void stopMarkerOption2MapAsyncTask() {
		if (mOptions2MapAsyncTask != null) {
			// The flag is cleared and the task cancelled, so that a loop still running exits on its
			// next spot. markerOptions2MapAsyncTask sets the flag back to true for the new task at
			// once, so the old loop goes by its cancel.
			canMapOptionRunning = false;
			mOptions2MapAsyncTask.cancel(true);
			mOptions2MapAsyncTask = null;
		}
	}

	public void switchCity(String cityname) {
		ArrayList<ZndlSpot> list;
		// The province name selects every spot. Any other name is turned into a city code, and an
		// unknown code gives null, which leaves the map as it was.
		if (cityname.equals(getString(R.string.hainansheng))) {
			// all city
			list = this.mSpotList;
		} else {
			// selected city
			list = this.mCitySpotMap.get(CityCodeUtils.name2code(getActivity(), cityname));
		}
		showSpotsOnMap(list);
		// The map centers on the first spot of the list using its raw coordinates.
		if (list != null && list.size() > 0) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(list.get(0).latitude,
					list.get(0).longitude)));
		}
	}

	public void drawDrivingRoute() {

	}

	private void showSubSpotsOnMap(List<ZndlSubSpot> subSpotList, String parentSpotCode) {
		// A null list returns before currParentSpotCode changes. An empty list still removes the
		// previous sub-spot markers.
		if (subSpotList == null) {
			return;
		}

		Log.i(TAG, "currParentSpotCode = " + currParentSpotCode + "; parentSpotCode = "
				+ parentSpotCode);
		currParentSpotCode = parentSpotCode;

		Log.i(TAG, "subSpotMarkers.size = " + subSpotMarkers.size());

		// The old markers are removed from the map before the list is cleared, since clearing only
		// drops the references.
		for (Marker marker : subSpotMarkers) {
			if (marker != null) {
				marker.remove();
			}
		}

		if (subSpotMarkers != null) {
			subSpotMarkers.clear();
		}

		// Each Bundle records the parent code, so onSubSpotTap can build the picture and audio
		// names from it.
		for (ZndlSubSpot subSpot : subSpotList) {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(subSpot.latitude, subSpot.longitude));

			markerOption.icon(subSpotMarkerBd);
			markerOption.title(subSpot.cityCode + "_" + subSpot.code);

			Bundle b = new Bundle();
			b.putString("name", subSpot.name);
			b.putString("code", subSpot.code);
			b.putString("city_code", subSpot.cityCode);
			b.putString("parentSpotCode", parentSpotCode);
			b.putString("type", "subSpot");
			markerOption.extraInfo(b);
			markerOption.perspective(true);
			markerOption.zIndex(SUB_SPOTS_MARKER_Z_INDEX);
			Marker marker = (Marker) mBaiduMap.addOverlay(markerOption);
			subSpotMarkers.add(marker);

		}
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "DaolanFragment onDestroy ------");
		// The marker task is stopped first, so it adds no markers after the map view is destroyed
		// below.
		stopMarkerOption2MapAsyncTask();

		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		// The marker descriptors are shared by all markers, so they are recycled only here, once
		// the map is gone.
		if (spotMarkerBd != null) {
			spotMarkerBd.recycle();
		}
		if (subSpotMarkerBd != null) {
			subSpotMarkerBd.recycle();
		}
		stopAndDismissPlayerBar();

		Intent intent = new Intent(getActivity(), MztDaolanService.class);
		mContext.stopService(intent);

		// Unregistering a receiver that is not registered throws, so each call is wrapped and the
		// rest of the teardown still runs.
		if (mServiceNotificationReceiver != null) {
			try {
				mContext.unregisterReceiver(mServiceNotificationReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mWebAudioPlayingReceiver != null) {
			try {
				mContext.unregisterReceiver(mWebAudioPlayingReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Reset because the field is static and would otherwise carry over to the next fragment
		// instance.
		currParentSpotCode = "-1";
		stopDaolanService();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Forwards the pause to the MapView, as the SDK needs its lifecycle calls.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView is null after onDestroy, hence the check before resuming it.
		if (mMapView != null) {
			mMapView.onResume();
		}
		// When opened from the scene detail page, SWITCH_CITYNAME tells the activity to select the whole
		// province. The spot being looked for is then among the drawn markers.
		if (specifiedMarkerBundle != null) {
			// 切换城市显示
			Message msg = handleOfActivity.obtainMessage(DaohangActivity.SWITCH_CITYNAME);
			msg.obj = getString(R.string.hainansheng);
			msg.sendToTarget();
		}
		// Every resume redraws the whole province list, which restarts the marker task and removes
		// any sub-spot markers.
		showSpotsOnMap(mSpotList);
	}

	/*
	 * 搜索
	 */
	private void initSearch() {
		autoCompleteTextViewSearch = (AutoCompleteTextView) root
				.findViewById(R.id.autoCompleteTextSearchCondition);

		// Null when no spot list is loaded; the box then gets no adapter and offers no
		// suggestions.
		String[] spotNames = getSpotsStrings();

		if (spotNames != null) {
			GophyAdapter<String> adapter = new GophyAdapter<String>(mContext,
					android.R.layout.simple_dropdown_item_1line, spotNames);

			autoCompleteTextViewSearch.setAdapter(adapter);
		}

		autoCompleteTextViewSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The soft keyboard opens as soon as the box gains focus, without waiting for
					// a second tap.
					InputMethodManager inputManager = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(autoCompleteTextViewSearch, 0);
				}
			}
		});

		imgBtnSearchSecene = (Button) root.findViewById(R.id.imgBtnSearchSecene);
		imgBtnSearchSecene.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoCompleteTextViewSearch != null) {
					Common.hideKeyboard(getActivity(), autoCompleteTextViewSearch);
				}
				// Moving focus to the button takes it off the text box, so the keyboard does not
				// reopen. Empty input shows a toast instead of a search.
				imgBtnSearchSecene.requestFocus();
				String spotName = autoCompleteTextViewSearch.getText().toString();
				if (spotName != null && spotName.length() > 0) {
					searchSpot(spotName);

				} else {
					Toast.makeText(mContext, R.string.search_condition_empty_input_again,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private String[] getSpotsStrings() {
		String[] names = null;
		// Names keep the list order, and duplicate names are kept.
		if (mSpotList != null) {
			names = new String[mSpotList.size()];
			for (int i = 0; i < mSpotList.size(); i++) {
				ZndlSpot spot = mSpotList.get(i);
				names[i] = spot.getName();
			}
		}
		return names;
	}

	private void searchSpot(String spotName) {
		// Matches names exactly and case-sensitively against the drawn markers. The first match is
		// tapped through the same listener as a real tap; with no match, a toast is shown.
		for (int i = 0; i < spotMarkers.size(); i++) {
			Marker marker = spotMarkers.get(i);
			String name = marker.getExtraInfo().getString("name");
			if (spotName.equals(name)) {
				myMarkerLis.onMarkerClick(marker);
				return;
			}
		}
		Toast.makeText(mContext, R.string.scene_empty_input_again, Toast.LENGTH_SHORT).show();
	}

	public void stopAndDismissPlayerBar() {
		// Safe to call before onCreateView, because nothing happens while the bar does not exist
		// yet.
		if (mPlayerBar != null) {
			mPlayerBar.stopAndDismiss();
		}
	}

	// Stops the player bar when web audio starts playing
	private BroadcastReceiver mWebAudioPlayingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// The action is checked again here even though this is the only action this receiver
			// was registered for.
			if (("cn.welverex.hainanyy.webaudioplaying.Action").equals(action)) {
				stopAndDismissPlayerBar();
			}
		}
	};

	private TripPlanManager mTripPlanManager;

	private void addTripPlan(String spotName, double lat, double lon) {
		// The manager is created on the first add and reused for every later one.
		if (mTripPlanManager == null) {
			mTripPlanManager = new TripPlanManager(getActivity());
		}
		mTripPlanManager.addTripPlan(spotName, lat, lon);
	}

}
