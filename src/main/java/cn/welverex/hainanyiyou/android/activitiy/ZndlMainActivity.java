/*
 * Runs the main map screen: it loads the selected city's scenic spots from an encoded file on
 * external storage, draws them as markers, and reacts to taps with pop-up cards for navigation,
 * details, trip planning and audio playback. Location fixes and auto-guide switches arrive as
 * broadcasts from SmartService. In guide mode each fix picks the nearest spot in range and draws
 * that spot's listening points. The map SDK's geocoder, POI search and route planner answer
 * asynchronously through the inner listener classes. onCreate wires the views and listeners once,
 * while onResume re-registers the receiver, reloads the spots and acts on extras in the current
 * intent.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.MztLocation;
import cn.welverex.hainanyiyou.android.android.data.RemoteResDownloadHelper;
import cn.welverex.hainanyiyou.android.android.data.RemoteResDownloadHelper.OnResReadyListener;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.ZndlFile;
import cn.welverex.hainanyiyou.android.android.data.ZndlPoiInfo;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripPlan;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.navi.MyLocationManager;
import cn.welverex.hainanyiyou.android.navi.TripPlanManager;
import cn.welverex.hainanyiyou.android.service.SmartService;
import cn.welverex.hainanyiyou.android.util.Common;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.GophyAdapter;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.TripPlanUtils;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;
import cn.welverex.hainanyiyou.android.widget.PlayerBarView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption.DrivingPolicy;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZndlMainActivity extends Activity {
	/**
	 * Also used as the name of the SharedPreferences file that holds the "showConfirmGpsDialog"
	 * flag.
	 */
	private final String TAG = "ZndlMainActivity";

	/**
	 * Ids for the managed-dialog API; onCreateDialog builds only DIALOG_CONFIRM_OPEN_GPS and
	 * returns null for the others.
	 */
	private final int DIALOG_CREATE_TRIP_PLAN = 0;
	private final int DIALOG_TRIP_PLAN_LIST = 1;
	private final int DIALOG_DATE_AND_TIME = 2;
	private final int DIALOG_CONFIRM_OPEN_GPS = 4;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ArrayList<ZndlSpot> mSpotList;
	private Button mBtnMyLocation;
	// 我的位置
	private MztLocation mZndlMyLocation;
	private ImageView mAutoNaviButton;
	private InfoWindow spotInfoWindow;
	private InfoWindow subSpotInfoWindow;
	// 当前城市
	private String mCurCity = "";
	// 当前区（县）
	private String curDistrict = "";
	// Maps
	private View mSpotPopView;
	private View mSubSpotPopView;
	private View mPoiPopView;
	/**
	 * MAP_MODE_DAOLAN makes every location fix pan the map and lets checkVoicingPoints run;
	 * MAP_MODE_NORMAL leaves the camera alone.
	 */
	private final int MAP_MODE_DAOLAN = 0;
	private final int MAP_MODE_NORMAL = 1;
	private RelativeLayout mLayoutSearchScene;
	private AutoCompleteTextView autoCompleteTextViewSearch;
	private ImageButton imgBtnSearchSecene;
	private PopupWindow mPopupWindow;
	private TripPlanManager mTripPlanManager;

	// Search
	private GeoCoder mGeocoder = GeoCoder.newInstance();
	private PoiSearch mPoiSearch = PoiSearch.newInstance();
	private RoutePlanSearch mRoutePlanSearch = RoutePlanSearch.newInstance();
	/**
	 * Flipped by the search-box handlers; nothing in this class reads it.
	 */
	private boolean isDispLayoutSearchBox = false;

	private ArrayList<Map<String, Object>> tripPlanData;

	private ArrayList<ZndlSubSpot> mCurrSubSpotList;
	private List<Marker> subSpotMarkers = new ArrayList<Marker>();
	private BitmapDescriptor subSpotMarkerBd = null;
	private List<Marker> spotMarkers = new ArrayList<Marker>();
	private BitmapDescriptor spotMarkerBd = null;
	private TextView mTextCurrCity;
	/**
	 * Starts as an empty spot, so the first in-range spot found by checkVoicingPoints is treated
	 * as a change.
	 */
	private ZndlSpot mCurrSpot = new ZndlSpot();
	private Button cityButton;
	private int mMapMode = MAP_MODE_NORMAL;
	/**
	 * Set when a resultCode of 1 with data replaced the intent; nothing in this class reads it.
	 */
	boolean isFromActivityResult = false;
	/**
	 * Decoded JSON of the current city's scenic data, kept so sub-spot lists can be parsed from it
	 * on demand without reading the file again.
	 */
	private static String scenic;
	private PlayerBarView mPlayerBar;
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat(
			"hh:mm:ss");
	/**
	 * Keys are the audio file names built from prefix, city code and spot code; each value is that
	 * key plus the spots file postfix.
	 */
	private static HashMap<String, String> mSpotFileMap;
	private BroadcastReceiver mServiceNotificationReceiver;

	/**
	 * Local copy of the guide switch; the button toggles it and the AUTOGUIDE broadcasts refresh
	 * it from the shared preferences.
	 */
	private SmartService.AutoGuideState mAutoGuideState = SmartService.AutoGuideState.OFF;

	/**
	 * With firstShow this drives the show/hide toggle of the spot markers in setupTitleButton.
	 */
	private boolean mShowPoi = true;
	private MyLocationManager mLocationManager = null;

	/**
	 * True while the nearby bar opened from the "show" intent extra is up; getPoiStatus is true
	 * once a POI result has been delivered, so later results are ignored until a new search resets
	 * it.
	 */
	private boolean searchStatus = false;
	private boolean getPoiStatus = false;
	private boolean firstShow = false;

	private MyLocationData mLocData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ZndlApplication.getInstance().addActivity(this);

		mPlayerBar = new PlayerBarView(findViewById(R.id.playBar),
				getApplicationContext());
		mMapView = (MapView) findViewById(R.id.bmapsView);

		// 初始化我的位置
		mZndlMyLocation = new MztLocation(20.020018, 110.315985);

		// mZndlMyLocation already holds the same point initMap centres on, so the location button,
		// nearby searches and the reverse geocode below have coordinates before any fix arrives.
		checkGps();
		initMap();
		subSpotMarkerBd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_subspot);
		spotMarkerBd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_poi);
		initNearbyPopup();
		mTextCurrCity = (TextView) findViewById(R.id.textTitleCurrentCity);
		mBtnMyLocation = (Button) findViewById(R.id.btnMyLocation);
		mBtnMyLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mZndlMyLocation != null) {
					focusLocationOnMap(mZndlMyLocation.latitude,
							mZndlMyLocation.longitude);
				}
			}
		});
		mLayoutSearchScene = (RelativeLayout) findViewById(R.id.searchscene);
		// Must run before the "show" branch below, which reads cityButton assigned here.
		setupTitleButton();
		initSpotPopView();
		initSubSpotPopView();
		initPoiPopView();
		initSearch();
		// Must also precede showNearby, which changes the visibility of mAutoNaviButton found
		// here.
		setupNavButton();
		startSmartService();
		// When the launching intent asks for it, the nearby-search bar replaces the guide button,
		// the title shows the nearby text, and the city picker is hidden.
		searchStatus = getIntent().getBooleanExtra("show", false);
		if (searchStatus) {
			showNearby(true);
			mTextCurrCity.setText(R.string.near_search_text);
			if (cityButton.getVisibility() == View.VISIBLE) {
				cityButton.setVisibility(View.GONE);
			}
		}

		// Listeners go on before the reverse geocode request so its answer is received.
		initMapCallBack();
		mLocationManager = MyLocationManager.getInstance(ZndlMainActivity.this);
		// A fix already cached by the location manager replaces the default coordinates and is
		// drawn at once.
		MyLocationData locData = mLocationManager.getAppLocData();
		if (locData != null && mZndlMyLocation != null) {
			mZndlMyLocation.setLatitude(locData.latitude);
			mZndlMyLocation.setLongitude(locData.longitude);
			showMyLocationOnMap(mZndlMyLocation);
		}
		// 当前城市、区（县）for the nearby search: MyOnGetGeoCoderResultListener fills them
		mGeocoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(
				mZndlMyLocation.latitude, mZndlMyLocation.longitude)));
	}

	private void startSmartService() {// 启动智能服务
		Intent intent = new Intent(this, SmartService.class);
		startService(intent);
	}

	private void stopSmartService() {// 停止智能服务
		Intent intent = new Intent(this, SmartService.class);
		stopService(intent);
	}

	private void initMapCallBack() {
		mGeocoder.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
		mPoiSearch.setOnGetPoiSearchResultListener(new MyOnGetPoiSearchResultListener());
		mRoutePlanSearch
				.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());
	}

	/**
	 * true shows the inline nearby-search bar and wires its buttons and text box; false hides the
	 * bar and brings back the guide button.
	 */
	private void showNearby(boolean status) {
		if (status) {
			mAutoNaviButton.setVisibility(View.GONE);
			final LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSearchNearby);
			layout.setVisibility(View.VISIBLE);
			int[] btnIds = { R.id.btnFood, R.id.btnEnt, R.id.btnHotel,
					R.id.btnShopping, R.id.btnBank, R.id.btnBus };
			for (int btnId : btnIds) {
				Button btn = (Button) layout.findViewById(btnId);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each category button carries its search keyword in its view tag, so
						// adding a category needs only a new id in btnIds and a tag in the layout.
						String searchKey = (String) v.getTag();
						// Clearing the flag lets the next POI result open the result list.
						if (getPoiStatus) {
							getPoiStatus = false;
						}
						if (mZndlMyLocation != null) {
							// Nearby searches are centred on the last known position with a radius
							// of 2000 metres.
							mPoiSearch
									.searchNearby(new PoiNearbySearchOption()
											.keyword(searchKey)
											.location(
													new LatLng(
															mZndlMyLocation.latitude,
															mZndlMyLocation.longitude))
											.radius(2000));
						}
					}
				});
			}

			// 附近搜索
			final EditText scFromTest = (EditText) layout
					.findViewById(R.id.searchConditionFromTest);
			scFromTest.setText("");
			ImageButton imgBtnDoSearch = (ImageButton) layout
					.findViewById(R.id.imgBtnDoSearchFromTest);
			imgBtnDoSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String searchCondition = scFromTest.getText().toString();
					if (searchCondition != null && !searchCondition.equals("")) {
						if (getPoiStatus) {
							getPoiStatus = false;
						}
						String searchCurCity = null;
						// Choosing the city for a text search needs both mCurCity and curDistrict
						// from the reverse geocode. If the last character of mCurCity equals the
						// city_text string, the whole city is searched. Otherwise the district is
						// searched. If either value is empty, a toast is shown instead.
						if (mCurCity.length() > 0 && curDistrict.length() > 0) {
							String sub = mCurCity.substring(
									mCurCity.length() - 1, mCurCity.length());
							if (sub.equals(getString(R.string.city_text))) {
								searchCurCity = mCurCity;
							} else {
								searchCurCity = curDistrict;
							}
						}
						if (searchCurCity != null && !searchCurCity.equals("")) {
							mPoiSearch
									.searchInCity(new PoiCitySearchOption()
											.city(searchCurCity).keyword(
													searchCondition));
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.not_location_city,
									Toast.LENGTH_SHORT).show();
						}
						isDispLayoutSearchBox = !isDispLayoutSearchBox ? true
								: false;
					}
					// A query that exactly matches one of the nearby_search_option entries also
					// starts a 2000 m nearby search, so one click can send two requests; only the
					// first successful result opens the list, because getPoiStatus is true after
					// it.
					String[] nearbySearchOptions = getResources()
							.getStringArray(R.array.nearby_search_option);
					List<String> nearbySearchOptionList = Arrays
							.asList(nearbySearchOptions);
					if (nearbySearchOptionList.contains(searchCondition)) {
						if (mZndlMyLocation != null) {
							mPoiSearch
									.searchNearby(new PoiNearbySearchOption()
											.keyword(searchCondition)
											.location(
													new LatLng(
															mZndlMyLocation.latitude,
															mZndlMyLocation.longitude))
											.radius(2000));
						}

					}
				}
			});
		} else {
			mAutoNaviButton.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSearchNearby);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the guide flag that SmartService's side keeps in the trip preferences; a missing value
	 * counts as OFF.
	 */
	private SmartService.AutoGuideState readGuideStateFromLocalDB() {
		SharedPreferences sp = getSharedPreferences(Constants.LOCAL_DB_TRIP,
				Context.MODE_PRIVATE);
		boolean result = sp
				.getBoolean(Constants.LOCAL_DB_GUIDE_STATE, false);
		return result ? SmartService.AutoGuideState.ON
				: SmartService.AutoGuideState.OFF;
	}

	/**
	 * Rebuilds mSpotList, mSpotFileMap and scenic from scratch on every call; onResume calls it,
	 * so a city change made in another screen takes effect on return.
	 */
	@SuppressWarnings("unchecked")
	private void initSpotsData() {
		mSpotFileMap = new HashMap<String, String>();
		mSpotList = new ArrayList<ZndlSpot>();
		SharedPreferences sp = getSharedPreferences("Version",
				Context.MODE_PRIVATE);
		// The city code comes from the "Version" preferences and defaults to "460000" when no city
		// has been chosen.
		String cityCode = sp.getString(Constants.CITY_CODE, "460000");
		String filePath = "ZNDL/scene/scene_" + cityCode;
		// The scene file is stored Base64-encoded; a null read (file absent or unreadable) gives
		// the network-error toast and leaves mSpotList empty.
		byte[] bytes = FileUtils.readSDCardFile(filePath);
		if(bytes != null) {
			scenic = new String(Base64.decode(bytes,Base64.DEFAULT));
			if (scenic != null) {
				// jsonGetSpotData parses the spot list from the decoded text; the camera then
				// moves to the first spot so the map opens over the city's data.
				ArrayList<ZndlSpot> zndlSpotList = XmlParserUtils.jsonGetSpotData(scenic);
				ZndlSpot spot_1 = null;
				if(zndlSpotList.size() != 0) {
					spot_1 = zndlSpotList.get(0); //取第一个景点，移动地图到该处
					LatLng point = new LatLng(spot_1.latitude, spot_1.longitude);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
				}
				// Only the key of each audio entry carries the city code, so two cities with the
				// same spot code get distinct entries.
				for (ZndlSpot spot : zndlSpotList) {
					String spotAudioFileName = Constants.SPOTS_AUDIO_FILE_PREFIX + cityCode + spot.code;
					mSpotFileMap.put(spotAudioFileName, spotAudioFileName + Constants.SPOTS_FILE_POSTFIX);
				}
				mSpotList.addAll(zndlSpotList);
			} else {
				Toast.makeText(this, R.string.not_data_and_select_city, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.no_network_error, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Builds and registers a new receiver; the caller must unregister any previous one first, as
	 * onResume does, or both receive every broadcast.
	 */
	@SuppressWarnings("unchecked")
	private void setupServiceNotificationReceiver() {
		mServiceNotificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.smart.xjy.notify.UPDATE_LOCATION".equals(action)) {
					// The broadcast's parcel replaces the location outright, so a broadcast
					// without the extra leaves mZndlMyLocation null until the next fix.
					mZndlMyLocation = intent
							.getParcelableExtra(MztLocation.class.getName());
				        LogUtil.e("lee", "NOTIFY_UPDATE_LOCATION ---------------------");
					if (mZndlMyLocation != null) {
					    onReceiveLocation(mZndlMyLocation);
					}
				} else if ("com.smart.xjy.notify.AUTOGUIDE_ON".equalsIgnoreCase(action)) {
				        LogUtil.e("lee", "NOTIFY_AUTOGUIDE_ON ---------------------");
					mAutoNaviButton.setImageResource(R.drawable.sound_on);
					// Guide on: sound icon, guide mode (camera follows fixes) and zoom 14; guide
					// off below restores normal mode and zoom 12.
					mMapMode = MAP_MODE_DAOLAN;
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14));
					// The state is read back from the preferences rather than assumed, so it
					// matches what SmartService stored.
					mAutoGuideState = readGuideStateFromLocalDB();
				} else if ("com.smart.xjy.notify.AUTOGUIDE_OFF".equalsIgnoreCase(action)) {
					mAutoGuideState =  readGuideStateFromLocalDB();
					mAutoNaviButton.setImageResource(R.drawable.sound_off);
					mMapMode = MAP_MODE_NORMAL;
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(12));
				} else if ("cn.welverex.minzutong.notify.START_GUIDING_SCENIC".equalsIgnoreCase(action)) {
				        // 手动播放自动导览的当前景点
					try {
						// Plays the spot the guide picked: the media file is streamed from
						// MEDIA_SERVER_URL + cityCode + "/" + mediaName, and any failure is only
						// logged.
						String mediaName = intent.getStringExtra("mediaName");
						String cityCode = intent.getStringExtra("cityCode");
						String spotName = intent.getStringExtra("stpotName");
						mPlayerBar.setTitle(spotName);
						Uri uri = Uri.parse(Constants.MEDIA_SERVER_URL + cityCode + "/" + mediaName);
						mPlayerBar.setSource(uri);
						mPlayerBar.playAndShow();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smart.xjy.notify.UPDATE_LOCATION");
		intentFilter.addAction("com.smart.xjy.notify.AUTOGUIDE_OFF");
		intentFilter.addAction("com.smart.xjy.notify.AUTOGUIDE_ON");
		intentFilter.addAction("cn.welverex.minzutong.notify.START_GUIDING_SCENIC");
		registerReceiver(mServiceNotificationReceiver, intentFilter);
	}
	
	
	/**
	 * The guide button flips mAutoGuideState and asks the service to start or stop; its icon is
	 * changed only when the AUTOGUIDE_ON/OFF broadcasts come back.
	 */
	private void setupNavButton() {
		mAutoNaviButton = (ImageView) findViewById(R.id.btnAudio);
		mAutoNaviButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapMode = MAP_MODE_DAOLAN;
				switch (mAutoGuideState) {
				case ON: {
					mMapMode = MAP_MODE_NORMAL;
					mAutoGuideState = SmartService.AutoGuideState.OFF;
					// Both directions send the same SWITCH_LOCATION_STATE broadcast, so which way
					// it goes depends only on this local state matching the service.
					stopAutoGuide();
					break;
				}
				case OFF: {
					mMapMode = MAP_MODE_DAOLAN;
					mAutoGuideState = SmartService.AutoGuideState.ON;
					startAutoGuide();
					break;
				}
				default: {
					break;
				}
				}
			}
		});
	}

	/**
	 * Asks to enable GPS only when the GPS provider is off and the user has not ticked "do not
	 * show again" in an earlier dialog.
	 */
	private void checkGps() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			boolean showConfirmGpsDialog = pref.getBoolean(
					"showConfirmGpsDialog", true);
			if (showConfirmGpsDialog) {
				showDialog(DIALOG_CONFIRM_OPEN_GPS);
			}
		}
	}

	/**
	 * Starts at the default point with zoom three steps below the map's maximum and turns on the
	 * my-location layer that showMyLocationOnMap feeds.
	 */
	private void initMap() {
		mBaiduMap = mMapView.getMap();
		MapStatus.Builder builder = new MapStatus.Builder();
		MapStatus status = builder
				.target(new LatLng(20.020018, 110.315985))
				.zoom(mBaiduMap.getMaxZoomLevel() - 3).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(status);
		mBaiduMap.animateMapStatus(u);
		// MyOnMarkerLis tells spot and sub-spot markers apart by the "type" extra set when the
		// markers are built.
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerLis());
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on empty map closes the keyboard of the spot search box and any open info
				// window.
				if (autoCompleteTextViewSearch != null)
					Common.hideKeyboard(ZndlMainActivity.this,
							autoCompleteTextViewSearch);
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * The spot and sub-spot cards are each inflated once and reused in every InfoWindow, so each
	 * tap must reset their text, visibility and listeners.
	 */
	private void initSpotPopView() {
		mSpotPopView = getLayoutInflater().inflate(R.layout.pop_view_spot, null);
	}

	private void initSubSpotPopView() {
		mSubSpotPopView = getLayoutInflater().inflate(R.layout.pop_view_subspot, null);
	}

	private void initPoiPopView() {
		mPoiPopView = getLayoutInflater().inflate(R.layout.pop_view_poi, null);
		ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The POI card is a full-size child of the map view, hidden until shown; a tap on it hides
		// it again.
		mMapView.addView(mPoiPopView, layoutParam);
		mPoiPopView.setVisibility(View.GONE);
		mPoiPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPoiPopView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the full-screen nearby-search popup that the title's nearby button drops down; its
	 * handlers mirror showNearby's but always search around the current position.
	 */
	private void initNearbyPopup() {
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.pop_win_search_nearby,
				null, false);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		mPopupWindow.setAnimationStyle(R.style.AnimationLeftInOut);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// ACTION_UP above or below the search panel closes the popup; returning true consumes
		// every touch so nothing reaches the map underneath.
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int top = view.findViewById(R.id.layoutSearchNearby).getTop();
				int bottom = view.findViewById(R.id.layoutSearchNearby)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						mPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		int[] btnIds = { R.id.btnFood, R.id.btnEnt, R.id.btnHotel,
				R.id.btnShopping, R.id.btnBank, R.id.btnBus };
		for (int btnId : btnIds) {
			Button btn = (Button) view.findViewById(btnId);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String searchKey = (String) v.getTag();
					if (getPoiStatus) {
						getPoiStatus = false;
					}
					if (mZndlMyLocation != null) {
						mPoiSearch.searchNearby(new PoiNearbySearchOption()
								.keyword(searchKey)
								.location(
										new LatLng(mZndlMyLocation.latitude,
												mZndlMyLocation.longitude))
								.radius(2000));
					}
					// The popup closes after a category search even when no position is known and
					// no request was sent.
					mPopupWindow.dismiss();
				}
			});
		}

		final EditText scFromMain = (EditText) view
				.findViewById(R.id.searchConditionFromMain);
		scFromMain.setText("");
		ImageButton imgBtnDoSearch = (ImageButton) view
				.findViewById(R.id.imgBtnDoSearchFromMain);
		imgBtnDoSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchCondition = scFromMain.getText().toString();
				if (searchCondition != null && !searchCondition.equals("")) {
					if (getPoiStatus) {
						getPoiStatus = false;
					}
					if (mZndlMyLocation != null) {
						mPoiSearch.searchNearby(new PoiNearbySearchOption()
								.keyword(searchCondition)
								.location(
										new LatLng(mZndlMyLocation.latitude,
												mZndlMyLocation.longitude))
								.radius(2000));
					}
				} else {
					Toast.makeText(ZndlMainActivity.this,
							R.string.search_input_empty, Toast.LENGTH_SHORT)
							.show();
				}
				isDispLayoutSearchBox = !isDispLayoutSearchBox;
				isDispLayoutSearchBox = isDispLayoutSearchBox ? false : true;
				mPopupWindow.dismiss();
			}
		});
	}

	private void setupTitleButton() {
		final Button btnNearby = (Button) findViewById(R.id.btnTitleSearchNearBy);
		btnNearby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nearby button first closes the inline bar opened from the intent; only when
				// that bar is not up does it open the popup under the title bar.
				if (searchStatus) {
					searchStatus = false;
					showNearby(false);
				} else {
					mPopupWindow.showAsDropDown(findViewById(R.id.layoutTitlebar));
				}
			}
		});

		final Button btnShowPoi = (Button) findViewById(R.id.btnTitleShowPois);
		btnShowPoi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showNearby(false);
				mTextCurrCity.setText(getString(R.string.auto_navi_text));
				// Marker toggle trace, starting from firstShow false and mShowPoi true: the 1st
				// press shows the markers and sets both flags true, the 2nd takes the else branch
				// and hides them (mShowPoi false), and the 3rd shows them again.
				if (firstShow == false) {
					mLayoutSearchScene.setVisibility(View.VISIBLE);
					if (autoCompleteTextViewSearch != null) {
						autoCompleteTextViewSearch.setText("");
					}
					showSpotsOverlay();
				} else if (mShowPoi == false) {
					mLayoutSearchScene.setVisibility(View.VISIBLE);
					if (autoCompleteTextViewSearch != null) {
						autoCompleteTextViewSearch.setText("");
					}
					showSpotsOverlay();
				} else {
					mLayoutSearchScene.setVisibility(View.GONE);
					hideSpotsOverlay();
				}
			}
		});

		// Opens the city list with "main" set; the chosen city is picked up from the "Version"
		// preferences when onResume runs again.
		cityButton = (Button) findViewById(R.id.btnTitleCity);
		cityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HainanCityList.class);
				intent.putExtra("main", true);
				startActivity(intent);
			}
		});
	}


	/**
	 * Called for every location broadcast: the marker is updated first, so guide-mode panning uses
	 * the new fix before the spot check.
	 */
	private void onReceiveLocation(MztLocation location) {
	    // 显示我的位置
	    showMyLocationOnMap(location);
	    // 判断，产生语音导览
	    checkVoicingPoints();
	}
	
	
	/**
	 * Only in guide mode with spots loaded: finds the spot nearest the current position and, once
	 * the user is inside its radius, draws its listening points.
	 */
	private void checkVoicingPoints() {
	    if (mSpotList == null || mMapMode != MAP_MODE_DAOLAN) {
	        return;
	    }
	    
	    if(mSpotList.size() == 0) {
	        return;
	    }
	    LatLng p1LL = new LatLng(mZndlMyLocation.latitude, mZndlMyLocation.longitude);
	    LatLng p2LL = new LatLng(mSpotList.get(0).latitude, mSpotList.get(0).longitude);
	    // Linear scan with DistanceUtil in metres; on ties the earlier spot in the list wins,
	    // because only a strictly smaller distance replaces it.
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
	    ZndlSpot spotShortestDistance = mSpotList.get(indexShortestDistance);
	    // A new nearest spot counts as a change only when both its latitude and its longitude
	    // differ from mCurrSpot's.
	    if(spotShortestDistance.latitude != mCurrSpot.latitude 
	            && spotShortestDistance.longitude != mCurrSpot.longitude) {
	        // Example: a spot with radius 500 is taken at 420 m but not at 620 m; mCurrSpot then
	        // stays as it was.
	        if(minDistance <= spotShortestDistance.radius) {
	            mCurrSpot = spotShortestDistance;
	            mCurrSubSpotList = XmlParserUtils.jsonGetSubSpotData(scenic, mCurrSpot.scenicCode);
	            // The parent code passed on is scenicCode without its first six characters, so
	            // scenicCode must be at least six long.
	            showSubSpotsOnMap(mCurrSubSpotList, mCurrSpot.scenicCode.substring(6));
	        }
	    } else {
	        // rePaint sub spot
	        showSubSpotsOnMap(mCurrSubSpotList, mCurrSpot.scenicCode.substring(6));
	    }
	}
	
	/**
	 * Only the first fix after creation sets zoom 11; later fixes keep the user's zoom.
	 */
	private boolean isFirstLoc = true;

	private void showMyLocationOnMap(MztLocation location) {
		if (location != null) {
			mLocData = new MyLocationData.Builder()
			.latitude(location.latitude).longitude(location.longitude)
			.build();
			mBaiduMap.setMyLocationData(mLocData);
			Log.e("lee",
					"showMyLocationOnMap mMapMode == MAP_MODE_DAOLAN --------------- ");
			// In guide mode the camera follows every fix; in normal mode only the marker moves.
			if (mMapMode == MAP_MODE_DAOLAN) {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(new LatLng(mLocData.latitude,
								mLocData.longitude)));
			}
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.latitude, location.longitude);
				MapStatus.Builder builder = new MapStatus.Builder();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.zoom(11.0f).target(ll).build()));
			}
		}
	}

	private void focusLocationOnMap(double latitude, double longitude) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
				latitude, longitude)));
	}

	/**
	 * Requests a time-first driving route; the answer comes back asynchronously in
	 * MyOnGetRoutePlanResultListener.
	 */
	private void drivingSearch(LatLng ptStart, LatLng ptEnd) {
		Log.e("driving", "search");
		DrivingRoutePlanOption drpo = new DrivingRoutePlanOption();
		drpo.from(PlanNode.withLocation(ptStart));
		drpo.to(PlanNode.withLocation(ptEnd));
		drpo.policy(DrivingPolicy.ECAR_TIME_FIRST);
		mRoutePlanSearch.drivingSearch(drpo);
	}

	/**
	 * Parses the listening points of the given scenic code from the cached scene text and draws
	 * them, replacing those of another spot.
	 */
	private void drawVoicingPoints(LatLng poSpot, String scenicCode) {
		System.out.println("scenicCode:" + scenicCode);
		List<ZndlSubSpot> subSpotList = XmlParserUtils.jsonGetSubSpotData(scenic, scenicCode);
		showSubSpotsOnMap(subSpotList, scenicCode.substring(6));
	}

	/**
	 * Fills the shared spot card from the marker's "spotInfo" string and shows it above the
	 * marker. Fields are split on "|" in composeSpotInfo's order: 0 name, 1 type, 2 price, 3 open
	 * time, 4 address, 5 phone, 6 code, 7 minutes, 8 grade, 9 radius, 10 city code, 11 scenic
	 * code, 12 isSpot. A "|" inside any field would shift every later index.
	 */
	protected boolean onSpotTap(final Marker marker) {
		final LatLng pt = marker.getPosition();
		Bundle infoBundle = marker.getExtraInfo();
		final String spotInfo[] = infoBundle.getString("spotInfo").split(
				"\\|");
		// Anything other than "true" (case-insensitive) in field 12 is treated as a non-spot,
		// which hides the picture and most fields below.
		boolean isSpot = Boolean.parseBoolean(spotInfo[12]);
		final ImageView imageSpot = (ImageView) mSpotPopView
				.findViewById(R.id.imageSpot);
		if (isSpot == false) {
			imageSpot.setVisibility(View.GONE);
		} else {
			imageSpot.setVisibility(View.VISIBLE);
			// Spot pictures are stored under the scenic code; a missing file shows a placeholder
			// while RemoteResDownloadHelper fetches it into the spots directory, and the ready
			// callback decodes the saved file into the same ImageView.
			String imageFileName = spotInfo[11] + Constants.PIC_FILE_POSTFIX;
			System.out.println("img test:" + spotInfo[10] + spotInfo[6]);
			String fullPath = ZndlFile.getSpotsDir() + imageFileName;
			Bitmap bm = BitmapFactory.decodeFile(fullPath);
			// When the file is missing and external storage is not ready, bm is null and the image
			// is simply cleared.
			if (bm == null && FileUtils.isExternalStorageReady()) {
				imageSpot.setImageResource(R.drawable.feet);
				RemoteResDownloadHelper downloadHelper = new RemoteResDownloadHelper();
				downloadHelper
						.setOnResReadyListener(new OnResReadyListener() {
							@Override
							public void onResReady(String fullPath) {
								imageSpot.setImageBitmap(BitmapFactory
										.decodeFile(fullPath));
							}
						});
				String url = Constants.SPOTS_DATA_PIC_URL + imageFileName;
				downloadHelper.doTask(url, ZndlFile.getSpotsDir(), imageFileName);
			} else {
				imageSpot.setImageBitmap(bm);
			}
		}

		TextView textSpotName = (TextView) mSpotPopView.findViewById(R.id.textSpotName);
		textSpotName.setText(spotInfo[0]);

		TextView textSpotType = (TextView) mSpotPopView.findViewById(R.id.textSpotType);
		textSpotType.setText(spotInfo[1]);

		TextView textTicketPrice = (TextView) mSpotPopView.findViewById(R.id.textTicketPrice);
		textTicketPrice.setText(spotInfo[2]);

		TextView textOpenTime = (TextView) mSpotPopView.findViewById(R.id.textOpenTime);
		textOpenTime.setText(spotInfo[3]);

		TextView textSpotAddress = (TextView) mSpotPopView.findViewById(R.id.textSpotAddress);
		textSpotAddress.setText(spotInfo[4]);

		TextView textSpotPhone = (TextView) mSpotPopView.findViewById(R.id.textSpotPhone);
		textSpotPhone.setText(spotInfo[5]);

		TextView textSpotGrade = (TextView) mSpotPopView.findViewById(R.id.textSpotGrade);
		textSpotGrade.setText(spotInfo[8]);
		
		// The card sits 47 pixels above the marker position; any earlier window is hidden first,
		// since only one is shown at a time.
		spotInfoWindow = new InfoWindow(mSpotPopView, marker.getPosition(), -47);
		mBaiduMap.hideInfoWindow();
		mBaiduMap.showInfoWindow(spotInfoWindow);
		// 移动到当前点
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(pt));
		// Hands navigation to the external map app from the current position to the marker; if
		// that app cannot navigate, a dialog explains this and its confirm button only switches on
		// web navigation for later attempts.
		Button btnDriving = (Button) mSpotPopView.findViewById(R.id.btnDriving);
		btnDriving.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
				// 构建导航参数
				NaviParaOption para = new NaviParaOption();
				para.startPoint(new LatLng(mZndlMyLocation.latitude,
						mZndlMyLocation.longitude));
				para.startName(getString(R.string.wdwz));
				para.endPoint(pt);
				para.endName(spotInfo[0]);

				try {

					BaiduMapNavigation.openBaiduMapNavi(para,
							ZndlMainActivity.this);

				} catch (BaiduMapAppNotSupportNaviException e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ZndlMainActivity.this);
					builder.setMessage(R.string.bdmap_not_install);
					builder.setTitle(R.string.prompt_title_tip);
					builder.setPositiveButton(R.string.confirm_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									BaiduMapNavigation.setSupportWebNavi(true);
								}
							});

					builder.setNegativeButton(R.string.prompt_btn_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
				}
			}
		});

		// Spots whose names appear in not_detail_scene get a greyed, disabled details button; the
		// colour and state are set again on each tap because the card is shared.
		Button btnDetails = (Button) mSpotPopView.findViewById(R.id.btnDetails);
		// 列表中的景点不可以查看详情
		String[] spotName = getResources().getStringArray(R.array.not_detail_scene); 
		if(spotName != null && spotName.length > 0) {
			List<String> spots = Arrays.asList(spotName);
			if(spots.contains(spotInfo[0])) {
				btnDetails.setTextColor(Color.GRAY);
				btnDetails.setEnabled(false);
			} else {
				btnDetails.setTextColor(Color.rgb(88, 89, 90));
				btnDetails.setEnabled(true);
			}
		}
		btnDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The details page is addressed by the scenic code (field 11) appended to
				// SPOT_DETAIL_CMD_URL.
				String url = Constants.SPOT_DETAIL_CMD_URL + spotInfo[11];
				Intent intent = new Intent(ZndlMainActivity.this,
						WebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("showTitle", true);
				intent.putExtra("title", getString(R.string.scene_detail_text));
				System.out.println("scene detail url:" + url);
				startActivity(intent);
				mBaiduMap.hideInfoWindow();
			}
		});

		// TripPlanManager is created lazily on first use and then reused for every later add.
		Button btnPutInTripPlan = (Button) mSpotPopView.findViewById(R.id.btnPutInTripPlan);
		btnPutInTripPlan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
				if (mTripPlanManager == null) {
					mTripPlanManager = new TripPlanManager(ZndlMainActivity.this);
				}
				mTripPlanManager.addTripPlan(spotInfo[0], pt.latitude, pt.longitude);
			}
		});

		Button btnDrawVoicingPoints = (Button) mSpotPopView.findViewById(R.id.btnDrawVoicingPoints);
		btnDrawVoicingPoints.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
				drawVoicingPoints(pt, spotInfo[11]);
				mBaiduMap
						.animateMapStatus(MapStatusUpdateFactory
								.newMapStatus(new MapStatus.Builder().zoom(16)
										.target(pt).build()));
			}
		});

		// 如果是景点，则显示所有按钮
		if (isSpot) {
			// Every label, field and button is set in both branches because the card keeps
			// whatever visibility the previous tap left.
			textSpotType.setVisibility(View.VISIBLE);
			textTicketPrice.setVisibility(View.VISIBLE);
			textOpenTime.setVisibility(View.VISIBLE);
			textSpotAddress.setVisibility(View.VISIBLE);
			textSpotPhone.setVisibility(View.VISIBLE);
			textSpotGrade.setVisibility(View.VISIBLE);
			// 显示语音导览按钮
			btnDrawVoicingPoints.setVisibility(View.VISIBLE);
			btnDetails.setVisibility(View.VISIBLE);
			btnPutInTripPlan.setVisibility(View.VISIBLE);
			TextView labelSpotName = (TextView) mSpotPopView.findViewById(R.id.labelSpotName);
			labelSpotName.setVisibility(View.VISIBLE);
			TextView labelSpotType = (TextView) mSpotPopView.findViewById(R.id.labelSpotType);
			labelSpotType.setVisibility(View.VISIBLE);
			TextView labelTicketPrice = (TextView) mSpotPopView
					.findViewById(R.id.labelTicketPrice);
			labelTicketPrice.setVisibility(View.VISIBLE);
			TextView labelOpenTime = (TextView) mSpotPopView.findViewById(R.id.labelOpenTime);
			labelOpenTime.setVisibility(View.VISIBLE);
			TextView labelSpotAddress = (TextView) mSpotPopView.findViewById(R.id.labelSpotAddress);
			labelSpotAddress.setVisibility(View.VISIBLE);
			TextView labelSpotPhone = (TextView) mSpotPopView.findViewById(R.id.labelSpotPhone);
			labelSpotPhone.setVisibility(View.VISIBLE);
			TextView labelSpotGrade = (TextView) mSpotPopView.findViewById(R.id.labelSpotGrade);
			labelSpotGrade.setVisibility(View.VISIBLE);
		} else {
			textSpotType.setVisibility(View.GONE);
			textTicketPrice.setVisibility(View.GONE);
			textOpenTime.setVisibility(View.GONE);
			textSpotAddress.setVisibility(View.GONE);
			textSpotPhone.setVisibility(View.GONE);
			textSpotGrade.setVisibility(View.GONE);
			// 隐藏语音导览按钮
			btnDrawVoicingPoints.setVisibility(View.GONE);
			btnDetails.setVisibility(View.GONE);
			btnPutInTripPlan.setVisibility(View.GONE);
			TextView labelSpotName = (TextView) mSpotPopView.findViewById(R.id.labelSpotName);
			labelSpotName.setVisibility(View.GONE);
			TextView labelSpotType = (TextView) mSpotPopView.findViewById(R.id.labelSpotType);
			labelSpotType.setVisibility(View.GONE);
			TextView labelTicketPrice = (TextView) mSpotPopView
					.findViewById(R.id.labelTicketPrice);
			labelTicketPrice.setVisibility(View.GONE);
			TextView labelOpenTime = (TextView) mSpotPopView.findViewById(R.id.labelOpenTime);
			labelOpenTime.setVisibility(View.GONE);
			TextView labelSpotAddress = (TextView) mSpotPopView.findViewById(R.id.labelSpotAddress);
			labelSpotAddress.setVisibility(View.GONE);
			TextView labelSpotPhone = (TextView) mSpotPopView.findViewById(R.id.labelSpotPhone);
			labelSpotPhone.setVisibility(View.GONE);
			TextView labelSpotGrade = (TextView) mSpotPopView.findViewById(R.id.labelSpotGrade);
			labelSpotGrade.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Shows the sub-spot card and arms the activity's play button with this sub-spot's audio;
	 * playback starts only when that button is pressed.
	 */
	protected boolean onSubSpotTap(Marker marker) {
		SharedPreferences sp = getSharedPreferences("Version", Context.MODE_PRIVATE);
		// The default city code here is "460100", unlike the "460000" default in initSpotsData.
		final String cityCode = sp.getString(Constants.CITY_CODE, "460100");

		final Bundle infoBundle = marker.getExtraInfo();
		mSubSpotPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		
		subSpotInfoWindow = new InfoWindow(mSubSpotPopView,
				marker.getPosition(), -47);
		mBaiduMap.hideInfoWindow();
		mBaiduMap.showInfoWindow(subSpotInfoWindow);

		ImageView imageSubSpot = (ImageView) mSubSpotPopView.findViewById(R.id.imageSubSpot);
		// The picture is the parent spot's image, named city code + parent code; nothing is
		// downloaded here, so a missing file leaves the image empty.
		String imageFileName = cityCode + infoBundle.getString("parentSpotCode") + Constants.PIC_FILE_POSTFIX;
		String fullPath = ZndlFile.getSpotsDir() + imageFileName;
		Bitmap bm = BitmapFactory.decodeFile(fullPath);
		imageSubSpot.setImageBitmap(bm);

		TextView textSubSpotName = (TextView) mSubSpotPopView.findViewById(R.id.textSubSpotName);
		textSubSpotName.setText(infoBundle.getString("name"));

		final String subSpotCode = infoBundle.getString("code");

		SharedPreferences audiopref = getSharedPreferences(
				"Audio", Context.MODE_PRIVATE);
		String cityAudioUrl = audiopref.getString("AudioUrl", "");

		System.out.println("test audio url+++++++++++:::" + cityAudioUrl);

		// The play button is looked up in the activity layout, not in the card, and its listener
		// is replaced on every sub-spot tap.
		Button btnPlayMultiMedia = (Button) findViewById(R.id.btnPlayMultiMedia);
		btnPlayMultiMedia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mBaiduMap.hideInfoWindow();
				try {
					String mediaName = subSpotCode
							+ Constants.AUDIO_FILE_POSTFIX;
					// Local audio is looked for at ZNDL/download/<code><postfix> on external
					// storage; when it is absent, the file is streamed from a server folder named
					// after the first six characters of the media name.
					String localPath = String.format("%s/%s", "ZNDL/download",
							mediaName);
					mPlayerBar.setTitle(infoBundle.getString("name"));
					if (!FileUtils.SDCardFileExists(localPath)) {
						// substring(0, 6) needs a sub-spot code of at least six characters or it
						// throws, and the catch below only logs it.
						String codeString = mediaName.substring(0, 6);
						Log.i("zzq", "codeString = " + codeString
								+ ";mediaName = " + mediaName);
						Uri uri = Uri.parse(Constants.MEDIA_SERVER_URL
								+ codeString + "/" + mediaName);
						
						LogUtil.e("lee", "citycode:" + cityCode + " mediaName:" + mediaName + " uri:" + uri);
						mPlayerBar.setSource(uri);
					} else {
						// A local file is played by its absolute path under the external storage
						// root.
						String mediaFullPath = String.format("%s/%s", FileUtils
								.getSDCardRootAbsolutePath(), localPath);
						System.out.println("AbsolutePath: "
								+ FileUtils.getSDCardRootAbsolutePath()
								+ ", localPath: " + localPath);
						System.out.println("shanming.wan test mediaFullPath: "
								+ mediaFullPath);
						mPlayerBar.setSource(mediaFullPath);
					}

					mPlayerBar.playAndShow();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return true;
	}

	/**
	 * Packs 13 spot fields into one "|"-separated string for the marker's extras; onSpotTap relies
	 * on this exact order.
	 */
	private String composeSpotInfo(ZndlSpot spot) {
		return String.format(
				"%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", spot.name,
				spot.type, spot.price, spot.opentime, spot.address, spot.phone,
				spot.code, spot.minutes, spot.grade, spot.radius, spot.cityCode,
				spot.scenicCode, spot.isSpot);
	}

	/**
	 * Replaces every overlay with one marker per spot. BaiduMap.clear also drops sub-spot markers
	 * and route overlays.
	 */
	private void showSpotsOnMap(List<ZndlSpot> spotList) {
		System.out.println("zzq showSpotsOnMap + spotList.size = " + spotList.size());
		if (spotList == null) {
			return;
		}
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			// Resetting currParentSpotCode lets showSubSpotsOnMap redraw the listening points
			// after the clear.
			currParentSpotCode = "-1"; // the listening points went with the clear
		}
		if (spotMarkers != null) {
			spotMarkers.clear();
		}
		// build markers
		for (ZndlSpot spot : spotList) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new com.baidu.mapapi.model.LatLng(
					spot.latitude, spot.longitude));
			Bundle b = new Bundle();
			b.putString("name", spot.name);
			b.putString("code", spot.code);
			b.putString("city_code", spot.cityCode);
			b.putString("spotInfo", composeSpotInfo(spot));
			b.putString("type", "spot");
			markerOptions.extraInfo(b);
			markerOptions.icon(spotMarkerBd);
			markerOptions.title(spot.cityCode);
			// A spot named "mustBeNone" is kept in the data but gets no marker.
			if (spot.name != null && spot.name.equals("mustBeNone")) {
				continue;
			}
			
			Marker marker = (Marker)mBaiduMap.addOverlay(markerOptions); 
			spotMarkers.add(marker);
		}
		mMapView.refreshDrawableState();
	}

	/**
	 * Static, so it outlives this activity instance; onDestroy resets it so the next instance does
	 * not skip drawing.
	 */
	private static String currParentSpotCode = "-1";

	/**
	 * Redraws listening points only when the parent code differs from the one last drawn; the same
	 * code returns at once, which keeps repeated location fixes from re-adding markers.
	 */
	private void showSubSpotsOnMap(List<ZndlSubSpot> subSpotList, String parentSpotCode) {
		if (subSpotList == null) {
			return;
		}
		if (currParentSpotCode.equals(parentSpotCode)) {
			return;
		}
		currParentSpotCode = parentSpotCode;
		// 清除之前的子景点Marker
		for (Marker marker : subSpotMarkers) {
			if (marker != null) {
				marker.remove();
			}
		}
		// Old sub-spot markers are removed from the map one by one, so spot markers and routes
		// stay.
		subSpotMarkers.clear();
		// build markers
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
			// Each sub-spot marker stores its parent code and type "subSpot", which onSubSpotTap
			// and MyOnMarkerLis read.
			markerOption.perspective(true);
			Marker marker = (Marker) mBaiduMap.addOverlay(markerOption);
			subSpotMarkers.add(marker);
		}
	}

	/**
	 * On regaining focus, the trip-plan and date dialogs are discarded so they are rebuilt on next
	 * use; the GPS dialog is not in the list and stays cached.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			int[] dialogIds = { DIALOG_CREATE_TRIP_PLAN,
					DIALOG_TRIP_PLAN_LIST, DIALOG_DATE_AND_TIME };
			for (int dialogId : dialogIds) {
				try {
					removeDialog(dialogId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle data) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CONFIRM_OPEN_GPS: {
			dialog = createConfirmOpenGpsDialog();
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Both buttons save "do not ask again" when the box is ticked; the positive one also opens the
	 * system location settings.
	 */
	private Dialog createConfirmOpenGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.open_gps);
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_confirm_open_gps, null);
		builder.setView(layout);
		final CheckBox cbShowGpsDialog = (CheckBox) layout
				.findViewById(R.id.checkBoxShowGpsDialog);
		builder.setPositiveButton(R.string.settings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences pref = getApplicationContext()
								.getSharedPreferences(TAG,
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						if (cbShowGpsDialog.isChecked()) {
							editor.putBoolean("showConfirmGpsDialog", false);
							editor.commit();
						}
						startActivity(new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

					}
				});

		builder.setNegativeButton(R.string.prompt_btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences pref = getApplicationContext()
								.getSharedPreferences(TAG,
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						if (cbShowGpsDialog.isChecked()) {
							editor.putBoolean("showConfirmGpsDialog", false);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	/**
	 * A resultCode of 1 with data replaces the activity's intent; onResume runs afterwards and so
	 * acts on the returned extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		switch (resultCode) {
		case 1: {
			setIntent(data);
			isFromActivityResult = true;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Storing the new intent lets the following onResume read its "status" and trip-plan extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Teardown order: the receiver goes first so no broadcast reaches released views, then the
	 * map, the marker bitmaps, the shared parent code, the player, and finally SmartService.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.d("lee", "onDestroy -----");
		if (mServiceNotificationReceiver != null) {
			try {
				unregisterReceiver(mServiceNotificationReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (spotMarkerBd != null) {
			spotMarkerBd.recycle();
		}
		if (subSpotMarkerBd != null) {
			subSpotMarkerBd.recycle();
		}
		currParentSpotCode = "-1";
		if (mPlayerBar != null) {
			mPlayerBar.stopAndDismiss();
		}
		// 关闭服务
		stopSmartService();
		super.onDestroy();
	}

	/**
	 * Only the map and the audio are paused; the broadcast receiver stays registered while paused.
	 */
	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		if (mPlayerBar != null) {
			mPlayerBar.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		// The receiver of the last resume gives way to the new one (it stays on while paused: the
		// guide's announcements and the widget's guide switch reach the map then too).
		if (mServiceNotificationReceiver != null) {
			unregisterReceiver(mServiceNotificationReceiver);
		}
		// Registering here, after unregistering the old receiver, keeps exactly one receiver per
		// resume.
		setupServiceNotificationReceiver();
		// Spots are reloaded and redrawn on every resume, so the markers always match the city in
		// the "Version" preferences.
		initSpotsData();
		showSpotsOnMap(mSpotList);
		SharedPreferences sp = getSharedPreferences(
				"Version", Context.MODE_PRIVATE);
		String cityName = sp.getString(Constants.CITY_NAME,
				getString(R.string.hainansheng));
		cityButton.setText(cityName);
		// 从景点详情页(WebActivity backToMap)返回地图
		if (getIntent().getIntExtra("status", 0) == 3) {
			// Status 3 centres on "lat"/"lon" string extras and opens the card of "spotName"; the
			// extra is removed so the next resume does not repeat it, and missing coordinates make
			// parseDouble throw.
			focusLocationOnMap(Double.parseDouble(getIntent().getStringExtra("lat")),
					Double.parseDouble(getIntent().getStringExtra("lon")));
			searchSpot(getIntent().getStringExtra("spotName"));
			getIntent().removeExtra("status");
		}
		// 显示本地行程单 (MyTripDetail 在地图中查看): 逐段规划相邻行程项目之间的路线
		if (getIntent().getIntExtra(Activities.ACTIVITY_INTERACTION_CMD, 0) == Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP) {
			// The trip's items are loaded in order and routed pairwise: segment 0 is requested
			// here, and the route listener requests each next one as its result arrives.
			tripPlanData = new ArrayList<Map<String, Object>>();
			for (ZndlTripPlan tripPlan : TripPlanUtils.getTripPlanItemList(
					new TripPlanDao(ZndlDbOpenHelper.getInstance().getReadableDatabase()),
					getIntent().getStringExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID),
					getIntent().getStringExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_DATE))) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("tripplan", tripPlan);
				tripPlanData.add(item);
			}
			// Example: 4 items give mMaxLine 3 and segments 0→1, 1→2 and 2→3; one item or none
			// gives no request, because searchLine needs lineIndex < mMaxLine.
			mMaxLine = tripPlanData.size() - 1;
			mCurrentLine = 0;
			// This command extra is left in the intent, unlike "status", so each later resume
			// plans the trip again.
			searchLine(mCurrentLine);
			mCurrentLine++;
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stops any guide audio through the service and marks the guide OFF before normal
			// back handling.
			stopAutoGuideSound();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startAutoGuide() {
		// 通知服务切换定位状态
		Intent intent = new Intent("com.smart.xjy.command.SWITCH_LOCATION_STATE");
		sendBroadcast(intent);


		// Any open card is closed, and the current position is drawn at once; a guide-mode pan
		// then follows only if mMapMode is already DAOLAN.
		mBaiduMap.hideInfoWindow();
		showMyLocationOnMap(mZndlMyLocation);
	}

	private void stopAutoGuide() {
		Intent intent = new Intent("com.smart.xjy.command.SWITCH_LOCATION_STATE");
		sendBroadcast(intent);
	}

	// 显示热点
	private void showSpotsOverlay() {
		// Rebuilds each stored marker from its own position, icon and extras, because
		// hideSpotsOverlay removes markers from the map but leaves them in spotMarkers for this
		// purpose.
		mShowPoi = true;
		firstShow = true;
		List<Marker> tem_spots = new ArrayList<Marker>();
		for (Marker marker : spotMarkers) {
			if (marker != null) {
				marker.remove();
				MarkerOptions mo = new MarkerOptions();
				mo.position(marker.getPosition());
				mo.icon(marker.getIcon());
				mo.extraInfo(marker.getExtraInfo());
				mo.perspective(true);
				Marker marker1 = (Marker) mBaiduMap.addOverlay(mo);
				tem_spots.add(marker1);
			}
		}
		spotMarkers.clear();
		spotMarkers.addAll(tem_spots);
		mMapView.refreshDrawableState();
	}

	// 消除热点、不显示热点
	private void hideSpotsOverlay() {
		// Markers are removed from the map but kept in the list, which showSpotsOverlay relies on.
		mShowPoi = false;
		for (Marker marker : spotMarkers) {
			if (marker != null) {
				marker.remove();
			}
		}
		mMapView.refreshDrawableState();
	}

	private void initSearch() {
		autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextSearchCondition);
		// getSpotNames returns null while mSpotList is unset, and then no suggestion adapter is
		// attached.
		String[] spotNames = getSpotNames();
		if (spotNames != null) {
			GophyAdapter<String> adapter = new GophyAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, spotNames);
			autoCompleteTextViewSearch.setAdapter(adapter);
		}
		imgBtnSearchSecene = (ImageButton) findViewById(R.id.imgBtnSearchSecene);
		imgBtnSearchSecene.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoCompleteTextViewSearch != null)
					Common.hideKeyboard(ZndlMainActivity.this,
							autoCompleteTextViewSearch);
				if (imgBtnSearchSecene != null)
					imgBtnSearchSecene.requestFocus();
				String spotName = autoCompleteTextViewSearch.getText()
						.toString();
				if (spotName != null && spotName.length() > 0) {
					searchSpot(spotName);
				} else {
					Toast.makeText(ZndlMainActivity.this,
							R.string.search_input_empty, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private String[] getSpotNames() {
		String[] ss = null;
		if (mSpotList != null) {
			ss = new String[mSpotList.size()];
			for (int i = 0; i < mSpotList.size(); i++) {
				ss[i] = mSpotList.get(i).name;
			}
		}
		return ss;
	}

	/**
	 * Finds the first spot whose name matches ignoring case, fills the shared card from its
	 * fields, re-arms the card's buttons, then centres at zoom 12; no match, or no loaded list,
	 * gives a toast.
	 */
	private void searchSpot(String spotName) {
		boolean isSearch = false;
		if (mSpotList != null) {
			for (ZndlSpot spot : mSpotList) {
				if (spotName.equalsIgnoreCase(spot.name)) {
					isSearch = true;
					LatLng point = new LatLng(spot.latitude, spot.longitude);
					spotInfoWindow = new InfoWindow(mSpotPopView, point, -47);
					TextView textSpotName = (TextView) mSpotPopView
							.findViewById(R.id.textSpotName);
					textSpotName.setText(spot.name);

					TextView textSpotType = (TextView) mSpotPopView
							.findViewById(R.id.textSpotType);
					textSpotType.setText(spot.type);

					TextView textTicketPrice = (TextView) mSpotPopView
							.findViewById(R.id.textTicketPrice);
					textTicketPrice.setText(spot.price);

					TextView textOpenTime = (TextView) mSpotPopView
							.findViewById(R.id.textOpenTime);
					textOpenTime.setText(spot.opentime);

					TextView textSpotAddress = (TextView) mSpotPopView
							.findViewById(R.id.textSpotAddress);
					textSpotAddress.setText(spot.address);

					TextView textSpotPhone = (TextView) mSpotPopView
							.findViewById(R.id.textSpotPhone);
					textSpotPhone.setText(spot.phone);

					// With an empty not_detail_scene list the details button is enabled
					// explicitly, since a previous card may have disabled it.
					Button btnDetails = (Button) mSpotPopView.findViewById(R.id.btnDetails);
					String[] spotsName = getResources().getStringArray(R.array.not_detail_scene);
					if(spotsName != null && spotsName.length > 0) {
						List<String> spots = Arrays.asList(spotsName);
						if(spots.contains(spot.name)) {
							btnDetails.setTextColor(Color.GRAY);
							btnDetails.setEnabled(false);
						} else {
							btnDetails.setTextColor(Color.rgb(88, 89, 90));
							btnDetails.setEnabled(true);
						}
					} else {
						btnDetails.setTextColor(Color.rgb(88, 89, 90));
						btnDetails.setEnabled(true);
					}
					btnDetails.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = Constants.SPOT_DETAIL_CMD_URL
									+ spot.scenicCode;
							Intent intent = new Intent(ZndlMainActivity.this,
									WebActivity.class);
							intent.putExtra("url", url);
							System.out.println("url:" + url);
							startActivity(intent);
							mBaiduMap.hideInfoWindow();
						}
					});

					Button btnDriving = (Button) mSpotPopView.findViewById(R.id.btnDriving);
					btnDriving.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mBaiduMap.hideInfoWindow();
							// 构建导航参数
							NaviParaOption para = new NaviParaOption();
							para.startPoint(new LatLng(mZndlMyLocation.latitude,
									mZndlMyLocation.longitude));
							para.startName(getString(R.string.wdwz));
							para.endPoint(new LatLng(spot.latitude,
									spot.longitude));
							para.endName(spot.name);
							try {
								BaiduMapNavigation.openBaiduMapNavi(para,
										ZndlMainActivity.this);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ZndlMainActivity.this);
								builder.setMessage(R.string.bdmap_not_install);
								builder.setTitle(R.string.prompt_title_tip);
								builder.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												BaiduMapNavigation
														.setSupportWebNavi(true);
											}
										});

								builder.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});

								builder.create().show();
							}
						}
					});

					Button btnPutInTripPlan = (Button) mSpotPopView
							.findViewById(R.id.btnPutInTripPlan);
					btnPutInTripPlan.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mBaiduMap.hideInfoWindow();
							if (mTripPlanManager == null) {
								mTripPlanManager = new TripPlanManager(
										ZndlMainActivity.this);
							}
							mTripPlanManager.addTripPlan(spot.name,
									spot.latitude, spot.longitude);
						}
					});

					Button btnDrawVoicingPoints = (Button) mSpotPopView
							.findViewById(R.id.btnDrawVoicingPoints);
					btnDrawVoicingPoints.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mBaiduMap.hideInfoWindow();
							drawVoicingPoints(new LatLng(spot.latitude,
									spot.longitude), spot.scenicCode);
							mBaiduMap
									.animateMapStatus(MapStatusUpdateFactory
											.newMapStatus(new MapStatus.Builder()
													.target(new LatLng(spot.latitude,
															spot.longitude))
													.zoom(16.0f)
													.build()));
						}
					});

					// The pan and the zoom are sent as two separate animations, one straight after
					// the other.
					mBaiduMap.hideInfoWindow();
					mBaiduMap.showInfoWindow(spotInfoWindow);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory
							.newLatLng(point));
					mBaiduMap
							.animateMapStatus(MapStatusUpdateFactory
									.zoomTo(12.0f));
					mMapView.refreshDrawableState();
					break;
				}
			}
			if (!isSearch) {
				Toast.makeText(this, R.string.search_scene_result_empty,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.search_scene_result_empty,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Routes marker taps by the "type" extra; any other type returns false and the tap falls
	 * through to the map's default handling.
	 */
	class MyOnMarkerLis implements OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			System.out.println("zzq onMarkerClick");
			boolean ret = false;
			mBaiduMap.hideInfoWindow();
			if (marker.getExtraInfo().getString("type").equals("spot")) {
				System.out.println("zzq spotMarkers.contains(marker)");
				ret = onSpotTap(marker);
			} else if (marker.getExtraInfo().getString("type").equals("subSpot")) {
				System.out.println("zzq subSpotMarkers.contains(marker)");
				ret = onSubSpotTap(marker);
			}
			return ret;
		}
	}

	/**
	 * one point to another point driving
	 */
	private void searchLine(int lineIndex) {
		// Plans the route from item lineIndex to item lineIndex + 1, and does nothing once
		// lineIndex reaches mMaxLine.
		if (lineIndex < mMaxLine && lineIndex + 1 <= mMaxLine) {
			ZndlTripPlan tripPlan = (ZndlTripPlan) tripPlanData.get(lineIndex)
					.get("tripplan");
			LatLng geoPoint1 = new LatLng(tripPlan.latitude, tripPlan.longitude);
			ZndlTripPlan tripPlan2 = (ZndlTripPlan) tripPlanData.get(
					lineIndex + 1).get("tripplan");
			LatLng geoPoint2 = new LatLng(tripPlan2.latitude, tripPlan2.longitude);
			// 进行一次路线规划
			drivingSearch(geoPoint1, geoPoint2);
		}
	}

	/**
	 * mMaxLine is the last item index of tripPlanData; mCurrentLine is the next segment to
	 * request.
	 */
	private int mMaxLine = 0;
	private int mCurrentLine = 0;

	/**
	 * Chains the trip's segments so only one driving request is pending at a time, and draws each
	 * answered route as its own overlay.
	 */
	private class MyOnGetRoutePlanResultListener implements
			OnGetRoutePlanResultListener {
		// 获得驾车线路
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result asks again for mCurrentLine, the next segment not yet requested,
			// without advancing.
			if (result == null) {
				searchLine(mCurrentLine);
			} else {
				// Trace for 4 items: onResume requests 0 and sets mCurrentLine 1; the 1st result
				// requests 1 (→2), the 2nd requests 2 (→3), and the 3rd finds 3 < 3 false, so the
				// chain ends after drawing three routes.
				if (mCurrentLine < mMaxLine) {
					searchLine(mCurrentLine);
					mCurrentLine++;
				}
				Log.e("Result", "result");
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				// Overlays are kept in routeOverlays; the next showSpotsOnMap clear removes them
				// from the map.
				routeOverlays.add(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		}
	}

	/**
	 * Sends the service the stop-playback command and marks the guide off locally; the button icon
	 * is not changed here.
	 */
	private void stopAutoGuideSound() {
		mAutoGuideState = SmartService.AutoGuideState.OFF;
		Intent intent = new Intent("com.smart.xjy.command.COMMADN_STOP_PLAY");
		sendBroadcast(intent);
	}

	private class MyOnGetGeoCoderResultListener implements
			OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Only an error-free answer fills the city and district used by the text search in
			// showNearby, and the address fields of mZndlMyLocation.
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				mCurCity = result.getAddressDetail().city;
				curDistrict = result.getAddressDetail().district;
			    mZndlMyLocation.province = result.getAddressDetail().province;
				mZndlMyLocation.city = result.getAddressDetail().city;
				mZndlMyLocation.district = result.getAddressDetail().district;
				mZndlMyLocation.street = result.getAddressDetail().street;
				mZndlMyLocation.streetNumber = result.getAddressDetail().streetNumber;
			}
		}
	}

	ArrayList<DrivingRouteOverlay> routeOverlays = new ArrayList<DrivingRouteOverlay>();

	/**
	 * Uses the POI icon for both ends of each trip segment.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_poi);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_poi);
		}
	}

	/**
	 * Turns a successful POI result into a list of ZndlPoiInfo and opens ZndlPoiResultActivity
	 * with it and the current position; a failed or empty search gives a toast.
	 */
	private class MyOnGetPoiSearchResultListener implements
			OnGetPoiSearchResultListener {
		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		}

		// 处理POI搜索结果更新事件
		@Override
		public void onGetPoiResult(PoiResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				System.out.println("zzq poiResult size = "
						+ result.getAllPoi().size());
				Intent intent = new Intent(getApplicationContext(),
						ZndlPoiResultActivity.class);
				// Only the first result after a reset opens the list; getPoiStatus then stays true
				// until a search handler clears it.
				if (!getPoiStatus) {
					ArrayList<ZndlPoiInfo> poiList = new ArrayList<ZndlPoiInfo>();
					for (PoiInfo mkPoiInfo : result.getAllPoi()) {
						ZndlPoiInfo poiInfo = new ZndlPoiInfo();
						poiInfo.name = mkPoiInfo.name;
						poiInfo.address = mkPoiInfo.address;
						poiInfo.phoneNum = mkPoiInfo.phoneNum;
						poiInfo.latitude = mkPoiInfo.location.latitude;
						poiInfo.longitude = mkPoiInfo.location.longitude;
						poiInfo.uid = mkPoiInfo.uid;
						poiList.add(poiInfo);
					}
					intent.putExtra("poilist", poiList);
					intent.putExtra("mylatitude", mZndlMyLocation.latitude);
					intent.putExtra("mylongitude", mZndlMyLocation.longitude);
					startActivity(intent);
				}
				getPoiStatus = true;
			} else {
				Toast.makeText(ZndlMainActivity.this,
						R.string.search_empty_result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
