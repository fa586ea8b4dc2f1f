/*
 * Shows a three-tab screen: two tabs load web pages into one WebView, and the third lists the trip
 * plans stored in SQLite through TripPlanDao. onCreate opens the database, wires the web view and
 * tabs, reads every plan name, and shows the plan whose id was last saved in shared preferences.
 * For the current plan, its date rows and item rows are read into two lists, and getListData
 * flattens them into header rows followed by item rows, which SectionAdapter renders in a
 * DragSortListView. Dialogs, drag-and-drop and row removal write through the DAO and then rebuild
 * or patch that flat list. Whether results go back to the caller or the map activity is started
 * depends on the "flag" extra of the launching intent.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.activitiy.ZndlMainActivity;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDataHelper;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripPlan;
import cn.welverex.hainanyiyou.android.db.DbUtils;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.dslv.DragSortController;
import cn.welverex.hainanyiyou.android.dslv.DragSortListView;
import cn.welverex.hainanyiyou.android.util.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the shown plan's id, name, date rows and item rows alongside the flattened list the
 * adapter draws; onCreate fills these fields and the listeners it installs read and replace them
 * later.
 */
public class ZndlTripPlanActivity extends Activity {
	private final String TAG = "ZndlTripPlanActivity";
	
	/**
	 * Writable database taken from ZndlDbOpenHelper; the DAO runs its queries on it, and onDestroy
	 * checks it for an open transaction.
	 */
	private SQLiteDatabase mDb;

	private TripPlanDao mTripPlanDao;

	private TripPlanDataHelper mTripPlanDataHelper;

	private SceneQuery mSceneQuery;

	private ProgressDialog mProgressDialog;

	private TabHost mTabHostLayout;

	private TextView mTextTitleTripPlan;
	private ImageView mImgViewTitleUpOrDown;
	private Button mBtnShowAllInMap;

	private Button mBtnEdit;

	private DragSortListView mDslvTripPlan;

	/**
	 * One map per plan, with "planid" as an Integer and "planname" as a String; switchTripPlan and
	 * the plan-list dialog both take positions in this list, not database ids.
	 */
	private ArrayList<Map<String, Object>> mTripPlanNameList;
	/**
	 * Flattened rows for the list: header rows have "isdiv" true, item rows have "isdiv" false
	 * plus "itemid" and "tripplan", and every row carries "planid" as a String, "plandate" and
	 * "editmode".
	 */
	private ArrayList<Map<String, Object>> mItemList;

	private SectionAdapter mSectionAdapter;

	private SectionController mSectionController;

	/**
	 * Date rows of the current plan, each holding "planid" as an Integer and "plandate"; this
	 * stays null until a plan has been shown.
	 */
	private ArrayList<Map<String, Object>> mCurrTripPlanDateList;
	/**
	 * Item rows of the current plan, each holding "itemid" and a ZndlTripPlan under "tripplan".
	 */
	private ArrayList<Map<String, Object>> mCurrTripPlanItemList;

	private SharedPreferences mSharedPreferences;

	/**
	 * Preferences file and key; the stored value is the database id of the last shown plan, with
	 * -1 meaning none.
	 */
	private static final String SP_TRIP = "trip";
	private static final String SP_LAST_SHOWED_TRIP_ID = "last_trip_index";
	private TextView mTripTextView;
	private ProgressBar mWebPbBar;
	private WebView mWebView;

	private static final String TAB_TAG_TIP = "tip";
	private static final String TAB_TAG_TRIP = "trip";
	private static final String TAB_TAG_RECOMMAND = "recommand";
	
	/**
	 * Created in onCreate on the main thread, so messages posted from JsInterface (which the
	 * WebView calls off the main thread) are handled on the UI thread.
	 */
	private Handler mMyHandler;

	private final String DEFAULT_TITLE = "我的游程";
	/**
	 * In edit mode the rows show the drag handle and the remove controls, and the controller
	 * allows sorting and removal.
	 */
	private final int LIST_MODE_NORMAL = 0;
	private final int LIST_MODE_EDIT = 1;

	/**
	 * Ids given to showDialog and built in onCreateDialog; each one is also listed in
	 * onWindowFocusChanged so that it is thrown away and rebuilt on its next show.
	 */
	private final int DIALOG_TRIP_PLAN_FULL_OPER = 0;
	private final int DIALOG_TRIP_PLAN_BRIEF_OPER = 1;
	private final int DIALOG_ADD_TRIP_PLAN_DATE = 2;
	private final int DIALOG_ADD_TRIP_PLAN_NAME = 3;
	private final int DIALOG_TRIP_PLAN_LIST = 4;
	private final int DIALOG_CONFIRM_DELETE_DATE = 5;
	private final int DIALOG_CONFIRM_DELETE_TRIP_PLAN = 6;
	private final int DIALOG_SET_TRIP_PLAN_TIME = 7;

	/**
	 * -1 means no plan is shown; the start button only acts when this is zero or more.
	 */
	private int mCurrTripPlanId = -1;
	private String mCurrTripPlanName;

	private int mListMode = LIST_MODE_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_plan);
		
		mMyHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A web page asked to show a trip: switch to the trip tab, ask the helper to load
				// that id, and bring back the tab bar, which may have been hidden by the
				// "recommand" launch.
				case Messages.MSG_SHOW_TRIP:
					mTabHostLayout.setCurrentTabByTag("trip");
					// The load finishes asynchronously through the OnTripDataReadyListener set
					// below, which picks the plan and shows it.
					getTripById((String) msg.obj);
					((TabWidget) mTabHostLayout.findViewById(android.R.id.tabs)).setVisibility(View.VISIBLE);	
					break;

				default:
					break;
				}
			}
			
		};

		// Must run before the helper is built, because the helper receives mTripPlanDao.
		initDb();
		mTripPlanDataHelper = new TripPlanDataHelper(mTripPlanDao);
		mTripPlanDataHelper
				.setOnTripDataReadyListener(new TripPlanDataHelper.OnTripDataReadyListener() {

					@Override
					public void onTripDataReady(String tripId) {
						// The plan list is read again so that a newly loaded plan is included, and
						// its id is then mapped to a position. If no plan has that id, index stays
						// -1 and switchTripPlan clears the view and saves -1. A tripId that is not
						// numeric makes parseInt throw.
						if (tripId != null) {
							mTripPlanNameList = getTripPlanNameList();
							int id = Integer.parseInt(tripId);
							int index = -1;
							for (int i = 0; i < mTripPlanNameList.size(); i++) {
								if (id == (Integer) mTripPlanNameList.get(i)
										.get("planid")) {
									index = i;
									break;
								}
							}
							mTripTextView.setVisibility(View.GONE);

							switchTripPlan(index);
						}

					}
				});
		// Order matters: initLayout must assign mTextTitleTripPlan and mBtnEdit before any
		// switchTripPlan, and prepareListData must fill mItemList before the adapter is built.
		initWebClient();
		initTabs();

		// mCurrTripPlanItemList is still null here, so mItemList starts as an empty list.
		prepareListData();

		mDslvTripPlan = (DragSortListView) findViewById(R.id.dslvTripPlan);
		// Needs mDslvTripPlan to be assigned on the line above.
		setDslvEmptyView();
		mSectionAdapter = new SectionAdapter(this, mItemList);
		mDslvTripPlan.setDropListener(mSectionAdapter);
		mDslvTripPlan.setRemoveListener(mSectionAdapter);
		mDslvTripPlan.setAdapter(mSectionAdapter);

		mSectionController = new SectionController(mDslvTripPlan,
				mSectionAdapter);
		mDslvTripPlan.setFloatViewManager(mSectionController);
		mDslvTripPlan.setOnTouchListener(mSectionController);
		initLayout();

		// getLastTripIndex also assigns mSharedPreferences, which saveLastIndex (reached through
		// switchTripPlan) relies on.
		System.out.println("getLastTripIndex: " + getLastTripIndex());
		mTripTextView = (TextView) findViewById(R.id.textHint);
		// -1 when nothing was saved or the saved plan no longer exists; the hint is then shown,
		// and tapping it opens the main activity for a result, after which onActivityResult
		// selects a plan.
		if (getLastTripIndex() == -1) {
			mTripTextView.setVisibility(View.VISIBLE);
		} else {
			mTripTextView.setVisibility(View.GONE);
			switchTripPlan(getLastTripIndex());
		}
		mTripTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mapIntent = new Intent(ZndlTripPlanActivity.this,
						ZndlMainActivity.class);
				startActivityForResult(mapIntent, 1);
			}
		});
		
		// A launch with the "recommand" extra opens the recommendation page and hides the tab bar;
		// the MSG_SHOW_TRIP handler makes the tab bar visible again.
		if (getIntent().getBooleanExtra("recommand", false)) {
			mTabHostLayout.setCurrentTabByTag("recommand");
			TabWidget tabwidget = (TabWidget) mTabHostLayout
					.findViewById(android.R.id.tabs);
			tabwidget.setVisibility(View.GONE);
		}
		
		
	}
	/**
	 * Only starts the load; the helper reports the result later to the listener set in onCreate.
	 */
	private void getTripById(String id){
		mTripPlanDataHelper.getTripById(id);
	}
	/**
	 * Maps the saved plan id to its position by a linear scan. For example, a saved id 7 with list
	 * ids [3, 7, 9] gives 1. It returns -1 when the id is missing or when nothing was saved.
	 */
	private int getLastTripIndex() {
		mSharedPreferences = getSharedPreferences(SP_TRIP, MODE_PRIVATE);
		int id = mSharedPreferences.getInt(SP_LAST_SHOWED_TRIP_ID, -1);
		int index = -1;
		for (int i = 0; i < mTripPlanNameList.size(); i++) {
			if (id == (Integer) mTripPlanNameList.get(i).get("planid")) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * The progress bar follows the page's load progress and is hidden once it reaches 100.
	 */
	private void initWebClient() {
		mWebPbBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWebView = (WebView) findViewById(R.id.web_view);

		WebChromeClient webChromClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				mWebPbBar.setProgress(newProgress);
				if (newProgress == 100) {
					mWebPbBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		// Pages on the tip or route host stay in the WebView (returning false lets it load them).
		// Any other URL is handed to the system with ACTION_VIEW. It returns true even if starting
		// that activity throws, so the WebView never loads the URL itself.
		class MyWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAppPage(url)) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(webChromClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Pages can call JsInterface.call and JsInterface.showSchedule through the object
		// registered under this name.
		mWebView.addJavascriptInterface(new JsInterface(), "smartxjy");

	}

	/**
	 * Compares only hosts, ignoring case. A null URL, or one whose parsed host is null, returns
	 * false, so such links are opened outside the app.
	 */
	private boolean isAppPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(Constants.TIP_URL).getHost())
				|| host.equalsIgnoreCase(Uri.parse(Constants.ROUTE_URL).getHost());
	}

	/**
	 * The DAO wraps this same database; every query and update in this activity goes through it.
	 */
	private void initDb() {
		mDb = ZndlDbOpenHelper.getInstance().getWritableDatabase();
		mTripPlanDao = new TripPlanDao(mDb);
	}

	/**
	 * Builds a full-size placeholder holding a single space and adds it on top of the content; the
	 * list shows it in place of itself whenever the adapter has no rows.
	 */
	private void setDslvEmptyView() {
		TextView textViewEmpty = new TextView(this);
		textViewEmpty.setGravity(Gravity.CENTER);
		textViewEmpty.setText(" ");
		textViewEmpty.setTextSize(20);
		textViewEmpty.setTextColor(Color.parseColor("#b4b4b5"));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		addContentView(textViewEmpty, params);
		mDslvTripPlan.setEmptyView(textViewEmpty);
	}

	private void prepareListData() {
		mTripPlanNameList = getTripPlanNameList();
		mItemList = getListData();
	}

	/**
	 * A valid index loads that plan's name, date rows and item rows. A negative index or an empty
	 * plan list clears the current state and resets the title instead. An index past the end of
	 * the list would throw. Either way the flat list is rebuilt, and the edit button is enabled
	 * only when rows exist.
	 */
	@SuppressWarnings("deprecation")
	private void showTripPlan(int index) {
		if (mTripPlanNameList != null && !mTripPlanNameList.isEmpty()
				&& index >= 0) {
			mCurrTripPlanId = (Integer) mTripPlanNameList.get(index).get(
					"planid");
			mCurrTripPlanName = (String) mTripPlanNameList.get(index).get(
					"planname");

			mTextTitleTripPlan.setText(mCurrTripPlanName);
			// Only the mode and the button label are reset here; the rows rebuilt below get
			// "editmode" false, which matches that mode.
			setEditButtonStatus(LIST_MODE_NORMAL);

			mCurrTripPlanDateList = getTripPlanDateList(String
					.valueOf(mCurrTripPlanId));
			mCurrTripPlanItemList = getTripPlanItemList(String
					.valueOf(mCurrTripPlanId));
		} else {
			mCurrTripPlanId = -1;
			mCurrTripPlanName = "";
			if (mCurrTripPlanDateList != null) {
				mCurrTripPlanDateList.clear();
			}
			if (mCurrTripPlanItemList != null) {
				mCurrTripPlanItemList.clear();
			}
			resetTitleBar();
		}

		mItemList = getListData();
		if (mItemList == null || mItemList.isEmpty()) {
			mBtnEdit.setEnabled(false);
		} else {
			mBtnEdit.setEnabled(true);
		}
		mSectionAdapter.setItemList(mItemList);
		mSectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Persists the id that showTripPlan settled on, so an index of -1 stores -1 and the next
	 * launch shows the hint.
	 */
	private void switchTripPlan(int index) {
		showTripPlan(index);
		saveLastIndex(mCurrTripPlanId);
	}

	/**
	 * commit writes synchronously before returning.
	 */
	private void saveLastIndex(int id) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(SP_LAST_SHOWED_TRIP_ID, id);
		editor.commit();
	}

	@SuppressWarnings("deprecation")
	private void refreshTripPlan(int index) {
		if (mTripPlanNameList != null && !mTripPlanNameList.isEmpty()) {
			mCurrTripPlanId = (Integer) mTripPlanNameList.get(index).get(
					"planid");
			mCurrTripPlanName = (String) mTripPlanNameList.get(index).get(
					"planname");

			mTextTitleTripPlan.setText(mCurrTripPlanName);
			setEditButtonStatus(LIST_MODE_NORMAL);

			mCurrTripPlanDateList = getTripPlanDateList(String
					.valueOf(mCurrTripPlanId));
			mCurrTripPlanItemList = getTripPlanItemList(String
					.valueOf(mCurrTripPlanId));
		} else {
			mCurrTripPlanId = -1;
			mCurrTripPlanName = "";
			mCurrTripPlanDateList.clear();
			mCurrTripPlanItemList.clear();
			resetTitleBar();
		}

		mItemList = getListData();
		mSectionAdapter.setItemList(mItemList);
		mSectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Rows come in the DAO query's order. An exception is printed and whatever was read so far is
	 * returned. The cursor is closed in every case.
	 */
	private ArrayList<Map<String, Object>> getTripPlanNameList() {
		ArrayList<Map<String, Object>> tripPlanNameList = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = mTripPlanDao.queryAllTripPlanNames();
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("planid",
						cursor.getInt(cursor
								.getColumnIndex("_id")));
				map.put("planname", cursor.getString(cursor
						.getColumnIndex("trip_plan_name")));
				tripPlanNameList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}
		return tripPlanNameList;
	}

	/**
	 * Each row keeps the plan id as an Integer; getListData later turns it into a String.
	 */
	private ArrayList<Map<String, Object>> getTripPlanDateList(String tripPlanId) {
		ArrayList<Map<String, Object>> tripPlanDateList = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = mTripPlanDao.queryTripPlanDatesById(tripPlanId);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("planid",
						cursor.getInt(cursor
								.getColumnIndex("trip_plan_id")));
				map.put("plandate", cursor.getString(cursor
						.getColumnIndex("trip_plan_date")));
				tripPlanDateList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}
		return tripPlanDateList;
	}

	/**
	 * Each row pairs the item's _id with a ZndlTripPlan filled from every column the adapter and
	 * dialogs read; failures are printed and leave a partial list.
	 */
	private ArrayList<Map<String, Object>> getTripPlanItemList(String tripPlanId) {
		ArrayList<Map<String, Object>> tripPlanList = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = mTripPlanDao.queryTripPlanItemsById(tripPlanId);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("itemid",
						cursor.getInt(cursor
								.getColumnIndex("_id")));
				System.out.println("TripPlanId:_id");

				ZndlTripPlan tripPlan = new ZndlTripPlan();
				tripPlan.date = cursor.getString(cursor
						.getColumnIndex("trip_plan_date"));
				tripPlan.spotName = cursor.getString(cursor
						.getColumnIndex("spot_name"));
				tripPlan.latitude = cursor.getDouble(cursor
						.getColumnIndex("spot_latitude"));
				tripPlan.longitude = cursor
						.getDouble(cursor
								.getColumnIndex("spot_longitude"));
				tripPlan.priority = cursor.getInt(cursor
						.getColumnIndex("priority"));
				tripPlan.minutes = cursor.getString(cursor
						.getColumnIndex("minutes"));
				tripPlan.startTime = cursor.getString(cursor
						.getColumnIndex("start_time"));
				tripPlan.radius = cursor.getInt(cursor
						.getColumnIndex("radius"));
				tripPlan.content = cursor.getString(cursor
						.getColumnIndex("content"));
				tripPlan.spotTitle = cursor.getString(cursor
						.getColumnIndex("spot_title"));

				map.put("tripplan", tripPlan);
				tripPlanList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursorQuietly(cursor);
		}

		return tripPlanList;
	}

	private void initLayout() {
		Button btnStartTrip = (Button) findViewById(R.id.btnStartTrip);
		btnStartTrip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the launch intent's "flag" is 1, this starts the main activity with the
				// start-trip command. Otherwise it puts the plan id and the show-trip command on
				// this activity's own intent, returns it with result code 1, and finishes.
				if (mCurrTripPlanId >= 0) {
					Intent intent = ZndlTripPlanActivity.this.getIntent();
					if (intent.getIntExtra("flag", 0) == 1) {
						Intent startIntent = new Intent(
								ZndlTripPlanActivity.this,
								ZndlMainActivity.class);
						startIntent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID,
								String.valueOf(mCurrTripPlanId));
						startIntent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_START_TRIP);
						startActivity(startIntent);
					} else {
						intent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID,
								String.valueOf(mCurrTripPlanId));
						intent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
						setResult(1, intent);
						finish();
					}
				} else {
					Toast.makeText(
							ZndlTripPlanActivity.this.getApplicationContext(),
							ZndlTripPlanActivity.this
									.getApplicationContext().getResources()
									.getString(R.string.no_trip_selected),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mTextTitleTripPlan = (TextView) findViewById(R.id.textTitleTripPlan);
		// On the first call mCurrTripPlanName is still null, so the title keeps its layout text
		// until a plan is shown.
		if (StringUtils.isNotBlank(mCurrTripPlanName)) {
			mTextTitleTripPlan.setText(mCurrTripPlanName);
		}

		mImgViewTitleUpOrDown = (ImageView) findViewById(R.id.imgViewTitleUpOrDown);
		LinearLayout layoutTitleTripPlan = (LinearLayout) findViewById(R.id.layoutTitleTripPlan);
		layoutTitleTripPlan.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Only acts in normal mode. The arrow flips up while the dialog is open, and
				// onWindowFocusChanged sets it back. With no plans, only the one-option dialog is
				// offered.
				if (mListMode == LIST_MODE_NORMAL) {
					mImgViewTitleUpOrDown.setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_title_up));
					if (mTripPlanNameList.isEmpty()) {
						showDialog(DIALOG_TRIP_PLAN_BRIEF_OPER);
					} else {
						showDialog(DIALOG_TRIP_PLAN_FULL_OPER);
					}
				}
			}
		});

		mBtnEdit = (Button) findViewById(R.id.btnTitleEdit);
		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling edit mode marks every row, then turns the controller's sorting and
				// removal on or off so the drag handle and remove views respond;
				// notifyDataSetChanged makes getView show or hide them.
				switch (mListMode) {
				case LIST_MODE_NORMAL:
					mListMode = LIST_MODE_EDIT;
					mBtnEdit.setText("完成");
					for (int i = 0; i < mItemList.size(); i++) {
						Map<String, Object> map = mItemList.get(i);
						map.put("editmode", true);
						mItemList.set(i, map);
					}
					mSectionController.setRemoveEnabled(true);
					mSectionController.setSortEnabled(true);
					mSectionAdapter.notifyDataSetChanged();
					break;
				case LIST_MODE_EDIT:
					mListMode = LIST_MODE_NORMAL;
					mBtnEdit.setText("编辑");
					for (int i = 0; i < mItemList.size(); i++) {
						Map<String, Object> map = mItemList.get(i);
						map.put("editmode", false);
						mItemList.set(i, map);
					}
					mSectionController.setRemoveEnabled(false);
					mSectionController.setSortEnabled(false);
					mSectionAdapter.notifyDataSetChanged();
					break;
				}
			}
		});

		mBtnShowAllInMap = (Button) findViewById(R.id.btnShowAllInMap);
		mBtnShowAllInMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same split as the start button, but it always sends the show-trip command, even
				// when mCurrTripPlanId is -1.
				Intent intent = ZndlTripPlanActivity.this.getIntent();
				if (intent.getIntExtra("flag", 0) == 1) {
					Intent startIntent = new Intent(ZndlTripPlanActivity.this,
							ZndlMainActivity.class);
					startIntent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID,
							String.valueOf(mCurrTripPlanId));
					startIntent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
					startActivity(startIntent);
				} else {
					intent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, String.valueOf(mCurrTripPlanId));
					intent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
					setResult(1, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Any mode other than the two known ones is ignored.
	 */
	private void setEditButtonStatus(int mode) {
		if (mode == LIST_MODE_NORMAL) {
			mListMode = LIST_MODE_NORMAL;
			mBtnEdit.setText("编辑");
		} else if (mode == LIST_MODE_EDIT) {
			mListMode = LIST_MODE_EDIT;
			mBtnEdit.setText("完成");
		}
	}

	private void resetTitleBar() {
		mTextTitleTripPlan.setText(DEFAULT_TITLE);
		setEditButtonStatus(LIST_MODE_NORMAL);
	}

	/**
	 * Builds one header row per date, then every item whose date string equals that date, in
	 * item-query order. Example: dates [d1, d2] and items a(d2), b(d1), c(d1) give [d1 header, b,
	 * c, d2 header, a]. Items whose date has no date row are left out. Each date scans all items,
	 * so the work is dates times items.
	 */
	private ArrayList<Map<String, Object>> getListData() {
		ArrayList<Map<String, Object>> itemList;
		if (mCurrTripPlanItemList == null) {
			itemList = new ArrayList<Map<String, Object>>();
		} else {
			itemList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < mCurrTripPlanDateList.size(); i++) {
				String planId = String.valueOf(mCurrTripPlanDateList.get(i).get("planid"));
				String planDate = (String) mCurrTripPlanDateList.get(i).get("plandate");

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("planid", planId);
				map.put("plandate", planDate);
				map.put("isdiv", true);
				map.put("editmode", false);
				itemList.add(map);

				for (Map<String, Object> planItemMap : mCurrTripPlanItemList) {
					int itemId = (Integer) planItemMap.get("itemid");
					ZndlTripPlan tripPlan = (ZndlTripPlan) planItemMap.get("tripplan");

					if (tripPlan.date.equals(planDate)) {
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("planid", planId);
						map1.put("plandate", tripPlan.date);
						map1.put("tripplan", tripPlan);
						map1.put("isdiv", false);
						map1.put("editmode", false);
						map1.put("itemid", itemId);
						itemList.add(map1);
					} 
				}
			}
		}
		return itemList;
	}
	
	

	/**
	 * Request and result codes are ignored. The names are read again and the loop stops at its
	 * first pass, so the first plan is chosen, or -1 when there are none.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTripTextView.setVisibility(View.GONE);
		mTripPlanNameList = getTripPlanNameList();
		int index = -1;
		for (int i = 0; i < mTripPlanNameList.size(); i++) {
			Map<String, Object> map = mTripPlanNameList.get(i);
			index = i;
			break;
		}
		switchTripPlan(index);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs when focus comes back, for example after a dialog closes. Removing every managed dialog
	 * makes the next showDialog call onCreateDialog again, so titles, the plan list and bundle
	 * arguments are current. An exception from one removal is printed and the loop moves on to the
	 * next id.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			mImgViewTitleUpOrDown.setImageDrawable(getResources()
					.getDrawable(R.drawable.icon_title_down));

			int[] dialogIds = { DIALOG_TRIP_PLAN_FULL_OPER,
					DIALOG_TRIP_PLAN_BRIEF_OPER, DIALOG_ADD_TRIP_PLAN_DATE,
					DIALOG_CONFIRM_DELETE_TRIP_PLAN, DIALOG_ADD_TRIP_PLAN_NAME,
					DIALOG_TRIP_PLAN_LIST, DIALOG_CONFIRM_DELETE_DATE,
					DIALOG_SET_TRIP_PLAN_TIME };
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
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_TRIP_PLAN_FULL_OPER:
			dialog = createTripPlanFullOperDiag();
			break;
		case DIALOG_TRIP_PLAN_BRIEF_OPER:
			dialog = createTripPlanBriefOperDiag();
			break;
		case DIALOG_ADD_TRIP_PLAN_DATE:
			dialog = createSelectDateDialog();
			break;
		case DIALOG_ADD_TRIP_PLAN_NAME:
			dialog = createAddTripPlanDialog();
			break;
		case DIALOG_TRIP_PLAN_LIST:
			dialog = createTripPlanListDialog();
			break;
		case DIALOG_CONFIRM_DELETE_DATE:
			dialog = createConfirmDeleteDateDialog(args);
			break;
		case DIALOG_CONFIRM_DELETE_TRIP_PLAN:
			dialog = createConfirmDeleteTripPlanDialog();
			break;
		case DIALOG_SET_TRIP_PLAN_TIME:
			dialog = createSetTripPlanTimeDialog(args);
			break;
		}

		return dialog;
	}

	/**
	 * Offered when no plans exist; its single option opens the create-plan dialog.
	 */
	private Dialog createTripPlanBriefOperDiag() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = { "创建新的游程计划" };
		builder.setTitle(mTextTitleTripPlan.getText());
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				case 0:
					showDialog(DIALOG_ADD_TRIP_PLAN_NAME);
					break;
				}
			}
		};
		builder.setItems(items, listener);
		return builder.create();
	}

	/**
	 * Each option's position maps to one dialog id in the switch below.
	 */
	private Dialog createTripPlanFullOperDiag() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = { "添加新的游程日期", "删除当前游程计划", "创建新的游程计划",
				"查看其它游程计划" };
		builder.setTitle(mTextTitleTripPlan.getText());
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				case 0:
					showDialog(DIALOG_ADD_TRIP_PLAN_DATE);
					break;
				case 1:
					showDialog(DIALOG_CONFIRM_DELETE_TRIP_PLAN);
					break;
				case 2:
					showDialog(DIALOG_ADD_TRIP_PLAN_NAME);
					break;
				case 3:
					showDialog(DIALOG_TRIP_PLAN_LIST);
					break;
				}
			}
		};
		builder.setItems(items, listener);
		return builder.create();
	}

	/**
	 * The picker opens on today's date. DatePicker months count from 0, hence month + 1. The
	 * unpadded string it builds is what gets stored, and getListData compares item dates with it
	 * by exact equality.
	 */
	private Dialog createSelectDateDialog() {
		Calendar calendar = Calendar.getInstance();

		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				String dateStr = String.format("%d年%d月%d日", year,
						month + 1, dayOfMonth);

				try {
					// A failed insert is printed, and the list is still reloaded.
					mTripPlanDao.addTripPlanDate(String.valueOf(mCurrTripPlanId),dateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the date rows are reloaded, so the new date shows as a header with no items
				// under it.
				mCurrTripPlanDateList = getTripPlanDateList(String
						.valueOf(mCurrTripPlanId));
				mItemList = getListData();
				mSectionAdapter.setItemList(mItemList);
				mSectionAdapter.notifyDataSetChanged();
				if (mItemList.isEmpty()) {
					mBtnEdit.setEnabled(false);
				} else {
					mBtnEdit.setEnabled(true);
				}
			}
		};
		Dialog dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("选择新的游程日期");

		return dialog;
	}

	/**
	 * The bundle comes from an item row or from drop, holding "itemid" and a serialized
	 * ZndlTripPlan. startTime must look like "H:MM", since it is split on ":" to preset the
	 * 24-hour picker; a null or malformed value throws here. The chosen time is formatted so that
	 * 9 and 5 become "9:05". The whole plan object is written back, then the items are reloaded
	 * and the list rebuilt.
	 */
	private Dialog createSetTripPlanTimeDialog(Bundle bundle) {
		final int itemId = bundle.getInt("itemid");
		final ZndlTripPlan tripPlan = (ZndlTripPlan) bundle
				.getSerializable("tripplan");

		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String timeStr = String.format("%d:%02d", hourOfDay, minute);
				tripPlan.startTime = timeStr;
				mTripPlanDao.updateTripPlanItemById(itemId, tripPlan);
				mCurrTripPlanItemList = getTripPlanItemList(String
						.valueOf(mCurrTripPlanId));
				mItemList = getListData();
				mSectionAdapter.setItemList(mItemList);
				mSectionAdapter.notifyDataSetChanged();
			}
		};

		String startTime = tripPlan.startTime;
		Dialog dialog = new TimePickerDialog(this, timeListener,
				Integer.valueOf(startTime.split(":")[0]),
				Integer.valueOf(startTime.split(":")[1]), true);
		dialog.setTitle("更改游程时间");

		return dialog;
	}

	/**
	 * The positive button inserts only a non-blank name but always reloads the list and switches
	 * to its last position, which assumes the query returns the newest plan last. The field is
	 * cleared so the dialog starts empty the next time it is shown.
	 */
	private Dialog createAddTripPlanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("创建游程计划");
		final EditText editText = new EditText(this);
		editText.setHint("计划名称");
		builder.setView(editText);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String planName = editText.getText().toString();
						if (StringUtils.isNotBlank(planName)) {
							mTripPlanDao.addTripPlanName(planName);
							Toast.makeText(
									ZndlTripPlanActivity.this,
									"创建游程计划成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									ZndlTripPlanActivity.this,
									"计划名称不能为空",
									Toast.LENGTH_SHORT).show();
						}
						mTripPlanNameList = getTripPlanNameList();
						switchTripPlan(mTripPlanNameList.size() - 1);
						editText.setText("");
						dialog.dismiss();
					}

				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editText.setText("");
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Names are copied when the dialog is built; which is a position in mTripPlanNameList.
	 * Rebuilding after focus returns keeps the copied names in line with that list.
	 */
	private Dialog createTripPlanListDialog() {
		String[] planNames = new String[mTripPlanNameList.size()];
		for (int i = 0; i < mTripPlanNameList.size(); i++) {
			planNames[i] = (String) mTripPlanNameList.get(i).get("planname");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择一个游程计划");
		builder.setItems(planNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switchTripPlan(which);
				dialogInterface.dismiss();
				mTripTextView.setVisibility(View.GONE);
			}
		});
		return builder.create();
	}

	/**
	 * Deletes the date from the database, then removes every adapter row with that date, header
	 * and items alike. The adapter's list is the same object as mItemList, so both change
	 * together.
	 */
	private Dialog createConfirmDeleteDateDialog(Bundle bundle) {
		final String planId = bundle.getString("planid");
		final String planDate = bundle.getString("plandate");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除游程");
		builder.setMessage(String.format("确认删除%s的所有游程？", planDate));
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mTripPlanDao.deleteTripPlanDateByIdAndDate(
								planId, planDate);

						ArrayList<Map<String, Object>> itemList = mSectionAdapter
								.getItemList();
						Iterator<Map<String, Object>> listIter = itemList
								.iterator();
						while (listIter.hasNext()) {
							if (listIter.next().get("plandate")
									.equals(planDate)) {
								listIter.remove();
							}
						}
						mSectionAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Deletes by the current plan's name, then switches to position 0. With an empty list,
	 * showTripPlan takes its clearing branch and -1 is saved, so the hint becomes visible.
	 */
	private Dialog createConfirmDeleteTripPlanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除游程计划");
		builder.setMessage("您将删除当前的游程计划，继续？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							mTripPlanDao.deleteTripPlanByName(mCurrTripPlanName);
							Toast.makeText(
									ZndlTripPlanActivity.this,
									"删除游程计划成功",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mTripPlanNameList = getTripPlanNameList();
						mTripTextView.setVisibility(View.GONE);
						switchTripPlan(0);
						if (getLastTripIndex() == -1) {
							mTripTextView.setVisibility(View.VISIBLE);
						}

					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Dragging starts on touch-down on the drag_handle view, and click_remove is the view used for
	 * click removal. Both stay disabled until the edit button turns them on.
	 */
	private class SectionController extends DragSortController {
		private SectionAdapter mAdapter;
		private DragSortListView mDslv;

		public SectionController(DragSortListView dslv, SectionAdapter adapter) {
			super(dslv, R.id.drag_handle, DragSortController.ON_DOWN, 0, R.id.click_remove);
			setSortEnabled(false);
			setRemoveEnabled(false);
			mDslv = dslv;
			mAdapter = adapter;
		}

		@Override
		public View onCreateFloatView(int position) {
			View view = mAdapter.getView(position, null, mDslv);
			if (view.getBackground() != null)
				view.getBackground().setLevel(10000);
			return view;
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint,
				Point touchPoint) {
			// The clamp stops an item being placed above the first visible row; when an item moves
			// up, drop reads the row just above its new position.
			int lvDivHeight = mDslv.getDividerHeight();

			View firstElem = mDslv.getChildAt(0);

			// keep the floating view below the first row
			if (firstElem != null) {
				int limit = firstElem.getBottom() + lvDivHeight;
				if (floatPoint.y < limit) {
					floatPoint.y = limit;
				}
			}

			super.onDragFloatView(floatView, floatPoint, touchPoint);
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}
	}

	@Override
	protected void onDestroy() {
		// Ends a transaction left open on the database; the database itself is not closed here.
		if (mDb.inTransaction()) {
			mDb.endTransaction();
		}
		super.onDestroy();
	}

	/**
	 * Methods reachable from page script because of the annotation. call opens the dialer with the
	 * number filled in but does not place the call. showSchedule posts the id to mMyHandler,
	 * because bridge calls arrive off the main thread.
	 */
	public class JsInterface {
		@JavascriptInterface
		public void call(String number) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ number));
			startActivity(intent);
		}

		@JavascriptInterface
		public void showSchedule(String id) {
			Message msg=new Message();
			msg.what = Messages.MSG_SHOW_TRIP;
			msg.obj=id;
			mMyHandler.sendMessage(msg);
		}
	}

	/**
	 * Draws header and item rows from mList, which is the same list object as the activity's
	 * mItemList after every setItemList. It also handles drop and remove events from the
	 * DragSortListView.
	 */
	private class SectionAdapter extends BaseAdapter implements
			DragSortListView.DropListener, DragSortListView.RemoveListener {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> mList;

		private static final int SECTION_DIV = 0;
		private static final int SECTION_ITEM = 1;

		public SectionAdapter(Context context,
				ArrayList<Map<String, Object>> itemList) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = itemList;
		}

		public void setItemList(ArrayList<Map<String, Object>> itemList) {
			mList = itemList;
		}

		public ArrayList<Map<String, Object>> getItemList() {
			return mList;
		}

		@Override
		public void drop(int from, int to) {
			if (to != from) {
				Map<String, Object> dataDrop = mList.get(from);
				ZndlTripPlan planDrop = (ZndlTripPlan) dataDrop
						.get("tripplan");

				Map<String, Object> dataTo = mList.get(to);
				if (to < from) {
					planDrop.date = (String) mList.get(to - 1).get(
							"plandate");
				} else {
					planDrop.date = (String) dataTo.get("plandate");
				}

				dataDrop.put("plandate", planDrop.date);
				dataDrop.put("tripplan", planDrop);

				int itemIdDrop = (Integer) dataDrop.get("itemid");
				mTripPlanDao.updateTripPlanItemById(itemIdDrop,
						planDrop);

				mList.remove(from);
				mList.add(to, dataDrop);

				notifyDataSetChanged();

				// renumber the priorities of the items on the target date
				int priority = 1;
				for (int i = 0; i < mList.size(); i++) {
					Map<String, Object> map = mList.get(i);
					if (!(Boolean) map.get("isdiv")
							&& ((String) map.get("plandate"))
									.equals(planDrop.date)) {
						int itemId = (Integer) map.get("itemid");
						ZndlTripPlan tripPlan = (ZndlTripPlan) map
								.get("tripplan");
						tripPlan.priority = priority++;

						mTripPlanDao.updateTripPlanItemById(itemId,
								tripPlan);
					}
				}

				Map<String, Object> map = mList.get(to);
				ZndlTripPlan newPlan = (ZndlTripPlan) map.get("tripplan");
				Bundle bundle = new Bundle();
				bundle.putInt("itemid", (Integer) map.get("itemid"));
				bundle.putSerializable("tripplan", newPlan);

				showDialog(DIALOG_SET_TRIP_PLAN_TIME, bundle);
			}
		}

		@Override
		public void remove(int which) {
			Map<String, Object> dataRemove = mList.remove(which);

			int itemId = (Integer) dataRemove.get("itemid");

			for (int i = 0; i < mCurrTripPlanItemList.size(); i++) {
				if (itemId == (Integer) mCurrTripPlanItemList.get(i)
						.get("itemid")) {
					mCurrTripPlanItemList.remove(i);
					break;
				}
			}

			String planId = (String) dataRemove.get("planid");
			String planDate = (String) dataRemove.get("plandate");
			try {
				mTripPlanDao.deleteTripPlanItemById(String.valueOf(itemId));
				Cursor cursor = mTripPlanDao
						.queryTripPlanItemsByIdAndDate(planId, planDate);
				// drop the date header once its last item is gone
				if (cursor.getCount() <= 0) {
					mTripPlanDao.deleteTripPlanDateByIdAndDate(planId,
							planDate);

					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).get("plandate").equals(planDate)) {
							mList.remove(i);
							break;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change whenever rows move.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return (Boolean) mList.get(position).get("isdiv") ? SECTION_DIV
					: SECTION_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				if (type != SECTION_DIV) {
					view = mInflater.inflate(R.layout.trip_plan_list_item,
							parent, false);
				} else {
					view = mInflater.inflate(R.layout.trip_plan_list_div,
							parent, false);
				}
			}

			if (type != SECTION_ITEM) {
				String planId = (String) getItem(position).get("planid");
				String planDate = (String) getItem(position).get(
						"plandate");

				Button btnViewOnMap = (Button) view
						.findViewById(R.id.btnViewOnMap);
				btnViewOnMap
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = ZndlTripPlanActivity.this
										.getIntent();
								// When "flag" is 1, the map activity is started with this header's
								// plan id and date. Otherwise the current plan id, without the
								// date, goes back to the caller.
								if (intent.getIntExtra("flag", 0) == 1) {
									Intent mapIntent = new Intent(
											ZndlTripPlanActivity.this,
											ZndlMainActivity.class);
									mapIntent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
									mapIntent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, planId);
									mapIntent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_DATE,
											planDate);
									startActivity(mapIntent);
								} else {
									intent.putExtra(
											Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID,
											String.valueOf(mCurrTripPlanId));
									intent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
									setResult(1, intent);
									finish();
								}
							}
						});

				TextView textDate = (TextView) view
						.findViewById(R.id.textDate);
				textDate.setText(planDate);

				ImageButton imgBtnDelete = (ImageButton) view
						.findViewById(R.id.imgBtnDelete);
				if ((Boolean) getItem(position).get("editmode")) {
					imgBtnDelete.setVisibility(View.VISIBLE);
					imgBtnDelete
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("planid", planId);
									bundle.putString("plandate", planDate);

									showDialog(DIALOG_CONFIRM_DELETE_DATE,
											bundle);
								}
							});
				} else {
					imgBtnDelete.setVisibility(View.INVISIBLE);
				}
			} else {
				final ZndlTripPlan zndlTripPlan = (ZndlTripPlan) getItem(
						position).get("tripplan");
				final int itemId = (Integer) getItem(position).get(
						"itemid");

				TextView textStartTime = (TextView) view
						.findViewById(R.id.textStartTime);
				textStartTime.setText(zndlTripPlan.startTime);

				textStartTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("itemid", itemId);
						bundle.putSerializable("tripplan", zndlTripPlan);

						showDialog(DIALOG_SET_TRIP_PLAN_TIME, bundle);
					}
				});

				// A non-empty spotTitle shows the title, minutes and content; otherwise only
				// spotName is set.
				if (zndlTripPlan.spotTitle != null
						&& zndlTripPlan.spotTitle.length() != 0) {
					TextView textSpotName = (TextView) view
							.findViewById(R.id.textSpotName);
					textSpotName.setText(zndlTripPlan.spotTitle);

					textSpotName = (TextView) view
							.findViewById(R.id.textMinutes);
					textSpotName.setText(zndlTripPlan.minutes);

					textSpotName = (TextView) view
							.findViewById(R.id.textSpotContent);
					textSpotName.setText(zndlTripPlan.content);
				} else {
					TextView textSpotName = (TextView) view
							.findViewById(R.id.textSpotName);
					textSpotName.setText(zndlTripPlan.spotName);
				}

				ImageView imgDragHandle = (ImageView) view
						.findViewById(R.id.drag_handle);
				if ((Boolean) getItem(position).get("editmode")) {
					imgDragHandle.setVisibility(View.VISIBLE);
				} else {
					imgDragHandle.setVisibility(View.GONE);
				}

				ImageView imgViewClickRemove = (ImageView) view
						.findViewById(R.id.click_remove);
				if ((Boolean) getItem(position).get("editmode")) {
					imgViewClickRemove.setVisibility(View.VISIBLE);
				} else {
					imgViewClickRemove.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	/**
	 * 初始化 tabs 項
	 */
	private void initTabs() {
		// Both web tabs share the R.id.web content, and the trip tab shows R.id.mytrip. The
		// listener is attached after the trip tab is selected, so the initial selection loads no
		// page. Switching to a web tab reloads its URL every time.
		mTabHostLayout = (TabHost) findViewById(R.id.tab_host);
		mTabHostLayout.setup();
		mTabHostLayout.addTab(mTabHostLayout
				.newTabSpec(TAB_TAG_TIP)
				.setContent(R.id.web)
				.setIndicator(
						getWidgetView(getResources()
								.getString(R.string.trip_tip), null,
								getResources().getDrawable(
										R.drawable.tab_selector_tip), this)));
		mTabHostLayout.addTab(mTabHostLayout
				.newTabSpec(TAB_TAG_RECOMMAND)
				.setContent(R.id.web)
				.setIndicator(
						getWidgetView(
								getResources().getString(
										R.string.recommand_trip), null,
								getResources().getDrawable(
										R.drawable.tab_selector_recommand),
								this)));
		mTabHostLayout.addTab(mTabHostLayout
				.newTabSpec(TAB_TAG_TRIP)
				.setContent(R.id.mytrip)
				.setIndicator(
						getWidgetView(getResources()
								.getString(R.string.my_trip), null,
								getResources().getDrawable(
										R.drawable.tab_selector_mytrip), this)));
		mTabHostLayout.setCurrentTabByTag(TAB_TAG_TRIP);
		mTabHostLayout.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				System.out.println("Trip id:" + tabId);
				if (!TAB_TAG_TRIP.equalsIgnoreCase(tabId)) {
					if (TAB_TAG_TIP.equalsIgnoreCase(tabId)) {
						loadUrl(Constants.TIP_URL);
					} else if (TAB_TAG_RECOMMAND.equalsIgnoreCase(tabId)) {
						loadUrl(Constants.ROUTE_URL);
					}
				}
			}
		});
	}

	private void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * 初始化 widget view
	 * 
	 */
	private View getWidgetView(String title, Bitmap titleImg,
			Drawable drawable, Context context) {
		// The given drawable becomes the indicator background. The image view is hidden when no
		// bitmap is passed, which is the case in every call here, and the text is hidden when the
		// title is null.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.simple_tabwidget_indicator, null);
		linearLayout.setBackgroundDrawable(drawable);
		ImageView iv = (ImageView) linearLayout.findViewById(R.id.image);
		if (titleImg == null) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageBitmap(titleImg);
		}
		TextView tv = (TextView) linearLayout.findViewById(R.id.text);
		if (title != null) {
			tv.setText(title);
		} else {
			tv.setVisibility(View.GONE);
		}

		return linearLayout;
	}

	/**
	 * 是否显示完整路线
	 */
	public boolean isRouteDisplayed() {
		// Always true.
		return true;
	}

}
