/*
 * Shows one saved trip plan as a reorderable list in which each planned day is a divider row
 * followed by that day's stops, all read from and written back to SQLite through TripPlanDao. Data
 * flows from getTripPlanNameList to the date and item queries in showTripPlan, and getListData
 * flattens those into the row list handed to SectionAdapter. An edit button toggles isEdit and the
 * SectionController's sort and remove flags. Dropping or removing a row updates the database and
 * the shared row list in place. Plan-level actions go through numbered managed dialogs built in
 * onCreateDialog, and most of them end by calling switchTripPlan to reload the screen.
 */
package cn.welverex.hainanyiyou.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyTripDetail extends Activity {
	private final String TAG = "ZndlTripPlanActivity";

	/**
	 * List modes flipped by the edit button's handler; only LIST_MODE_EDIT turns on dragging and
	 * removal in SectionController.
	 */
	private final int LIST_MODE_NORMAL = 0;
	private final int LIST_MODE_EDIT = 1;

	/**
	 * Ids for the managed dialogs created in onCreateDialog; DIALOG_CONFIRM_DELETE_DATE and
	 * DIALOG_SET_TRIP_PLAN_TIME read their details from the Bundle passed to showDialog, so they
	 * must be shown with arguments.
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
	 * Hint shown in place of the rows when the current plan has no items; getTripPlanItemList
	 * switches it on and off.
	 */
	private TextView addTripTextView;

	private int                           planListIndex;               // 当前激活的旅行计划id

	private TabHost                       mTabHostLayout;
	private static final String           TAB_TAG_TRIP      = "trip";
	private static final String           TAB_TAG_RECOMMAND = "recommand";
	private static final String           TAB_TAG_TIP       = "tip";
	private DragSortListView              mDslvTripPlan;
	private Button                        mBtnShowAllInMap;
	private TextView                      mTextTitleTripPlan;
	private ImageView                     mImgViewTitleUpOrDown;

	private SectionAdapter                mSectionAdapter;
	private SectionController             mSectionController;
	private int                           mListMode         = LIST_MODE_NORMAL;
	/**
	 * Static, so the id of the plan being shown is shared by every instance of this activity in
	 * the process; -1 means no plan is selected, and it is also written to and read from saved
	 * instance state.
	 */
	private static int                    mCurrTripPlanId   = -1;
	private String                        mCurrTripPlanName;
	/**
	 * Every plan as a map with an Integer "planid" and a String "planname", in the order the DAO
	 * query returns them; positions in this list are what switchTripPlan and the plan-list dialog
	 * work with.
	 */
	private ArrayList<Map<String, Object>> mTripPlanNameList;
	/**
	 * Days of the current plan, each with an Integer "planid" and a String "plandate"; cleared
	 * when no plan is shown.
	 */
	private ArrayList<Map<String, Object>> mCurrTripPlanDateList;
	/**
	 * Raw items of the current plan, each with an Integer "itemid" and a ZndlTripPlan under
	 * "tripplan"; SectionAdapter.remove also deletes entries from it directly.
	 */
	private ArrayList<Map<String, Object>> mCurrTripPlanItemList;

	/**
	 * Flattened divider and item rows from getListData; after showTripPlan the adapter holds this
	 * same list object, so drop and remove in the adapter change it too.
	 */
	private ArrayList<Map<String, Object>> mItemList;

	private TripPlanDataHelper            mTripPlanDataHelper;

	private SharedPreferences             mSharedPreferences;
	private static final String           SP_TRIP                = "trip";
	private static final String           SP_LAST_SHOWED_TRIP_ID = "last_trip_index";
	/**
	 * Writable database from the shared ZndlDbOpenHelper instance; onDestroy ends any transaction
	 * still open on it.
	 */
	private SQLiteDatabase                mDb;
	private TripPlanDao                   mTripPlanDao;
	/**
	 * Created in onCreate on the thread running the activity, so messages sent by
	 * JsInterface.showSchedule are handled on that thread.
	 */
	private Handler                       mMyHandler;
	private SceneQuery                    mSceneQuery;
	private TextView                      editTripView;
	/**
	 * Drives row rendering: getView shows the drag handle and remove button when true and the
	 * clock icon when false.
	 */
	private boolean                       isEdit             = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytrip_detail);

		mTextTitleTripPlan = (TextView) findViewById(R.id.textTitleTripPlan_txt);
		addTripTextView = (TextView) findViewById(R.id.textHintTripDetail);
		String titleName = getIntent().getStringExtra("planName");
		if (titleName != null) {
			mTextTitleTripPlan.setText(titleName);
		}

		// The planId extra is kept and later passed to switchTripPlan in onResume, where it is
		// used as a position in mTripPlanNameList; when the extra is absent, -1 leaves the screen
		// empty.
		planListIndex = getIntent().getIntExtra("planId", -1);
		System.out.println("currTripPlanId:::" + mCurrTripPlanId);
		// Only MSG_SHOW_TRIP is handled: it moves to the trip tab, asks TripPlanDataHelper to load
		// the plan whose id is in msg.obj, and shows the tab strip again.
		mMyHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Messages.MSG_SHOW_TRIP:
					mTabHostLayout.setCurrentTabByTag(TAB_TAG_TRIP);

					getTripById((String) msg.obj);
					TabWidget tabWidget = (TabWidget) mTabHostLayout.findViewById(android.R.id.tabs);

					tabWidget.setVisibility(View.VISIBLE);
					break;
				}
			};
		};

		// The DAO must exist before the data helper is built and before prepareListData queries
		// plan names.
		initDb();

		mTripPlanDataHelper = new TripPlanDataHelper(mTripPlanDao);
		// Called with a plan id as a string; it reloads the plan names, finds the position whose
		// "planid" equals that id and switches to it. If no plan matches, the position stays -1
		// and showTripPlan clears the screen; a non-numeric id makes parseInt throw
		// NumberFormatException.
		mTripPlanDataHelper.setOnTripDataReadyListener(new TripPlanDataHelper.OnTripDataReadyListener() {
			@Override
			public void onTripDataReady(String currIndex) {
				if (currIndex != null) {
					mTripPlanNameList = getTripPlanNameList();
					int currIndexInt = Integer.parseInt(currIndex);
					int currIndexInList = -1;
					for (int i = 0; i < mTripPlanNameList.size(); i++) {
						if (currIndexInt == (Integer) mTripPlanNameList.get(i).get("planid")) {
							currIndexInList = i;
							break;
						}
					}
					switchTripPlan(currIndexInList);
				}
			}
		});

		// No plan is selected yet, so mCurrTripPlanItemList is null and getListData returns an
		// empty list; the real rows arrive in onResume.
		prepareListData();

		mDslvTripPlan = (DragSortListView) findViewById(R.id.dslvTripPlan);
		setDslvEmptyView();

		// The adapter gets the same list object as mItemList and also acts as the list's drop and
		// remove listener, so drag results go straight to its drop and remove methods.
		mSectionAdapter = new SectionAdapter(this, mItemList);
		mDslvTripPlan.setDropListener(mSectionAdapter);
		mDslvTripPlan.setRemoveListener(mSectionAdapter);
		mDslvTripPlan.setAdapter(mSectionAdapter);

		// The controller handles touches and builds the floating drag view; it starts with sorting
		// and removal turned off.
		mSectionController = new SectionController(mDslvTripPlan, mSectionAdapter);
		mDslvTripPlan.setFloatViewManager(mSectionController);
		mDslvTripPlan.setOnTouchListener(mSectionController);
		// initLayout must run before any plan is shown, because getTripPlanItemList and
		// getListData read editTripView, which it assigns.
		initLayout();

		// mytrip_detail has no tab host, so mTabHostLayout stays null here and the plan is shown.
		if (mTabHostLayout != null && getIntent().getBooleanExtra("recommand", false)) {
			mTabHostLayout.setCurrentTabByTag(TAB_TAG_RECOMMAND);
			TabWidget tabWidget = (TabWidget) mTabHostLayout.findViewById(android.R.id.tabs);
			tabWidget.setVisibility(View.GONE);
		}
	}

	private void getTripById(String id) {
		mTripPlanDataHelper.getTripById(id);
	}

	/**
	 * Looks up the plan id stored under SP_LAST_SHOWED_TRIP_ID and returns its position in
	 * mTripPlanNameList, or -1 when nothing is stored or that id is no longer listed. It also
	 * assigns mSharedPreferences, which saveLastIndex needs before it can write.
	 */
	private int getLastTripIndex() {
		mSharedPreferences = getSharedPreferences(SP_TRIP, MODE_PRIVATE);
		int id = mSharedPreferences.getInt(SP_LAST_SHOWED_TRIP_ID, -1);
		int lastIndex = -1;
		for (int i = 0; i < mTripPlanNameList.size(); i++) {
			if (id == (Integer) mTripPlanNameList.get(i).get("planid")) {
				lastIndex = i;
				break;
			}
		}
		return lastIndex;
	}

	private void initDb() {
		mDb = ZndlDbOpenHelper.getInstance().getWritableDatabase();
		mTripPlanDao = new TripPlanDao(mDb);
	}

	/**
	 * Gives the list a blank, centred grey text view, added over the content at full size, as its
	 * empty view, so the list view swaps itself for this view whenever the adapter has no rows.
	 */
	private void setDslvEmptyView() {
		TextView textViewEmpty = new TextView(this);
		textViewEmpty.setGravity(Gravity.CENTER);
		textViewEmpty.setText(" ");
		textViewEmpty.setTextSize(20.0f);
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
	 * Selects the plan at the given position or, for a missing or empty name list or a negative
	 * position, clears the current id, name, dates and items while leaving the title text as it
	 * was. Either way the rows are rebuilt with getListData and pushed into the adapter. Example:
	 * with plans [A, B] and position 1, mCurrTripPlanId becomes B's id and B's days and items are
	 * queried; with position -1 the id becomes -1 and both lists are emptied.
	 */
	private void showTripPlan(int tripPlanListIndex) {
		if ((mTripPlanNameList == null || mTripPlanNameList.isEmpty()) || tripPlanListIndex < 0) {
			mCurrTripPlanId = -1;
			mCurrTripPlanName = "";
			if (mCurrTripPlanDateList != null)
				mCurrTripPlanDateList.clear();
			if (mCurrTripPlanItemList != null)
				mCurrTripPlanItemList.clear();
		} else {
			mCurrTripPlanId = (Integer) mTripPlanNameList.get(tripPlanListIndex).get("planid");
			mCurrTripPlanName = (String) mTripPlanNameList.get(tripPlanListIndex).get("planname");
			mTextTitleTripPlan.setText(mCurrTripPlanName);
			// The date list must be loaded before getListData runs, because it decides which
			// dividers appear and which items are kept.
			mCurrTripPlanDateList = getTripPlanDateList(String.valueOf(mCurrTripPlanId));
			mCurrTripPlanItemList = getTripPlanItemList(String.valueOf(mCurrTripPlanId));
		}
		System.out.println("showTripPlan list:::" + mCurrTripPlanId);
		mItemList = getListData();

		mSectionAdapter.setItemList(mItemList);
		mSectionAdapter.notifyDataSetChanged();
	}

	private void switchTripPlan(int tripPlanListIndex) {
		System.out.println("switch trip plan index:" + tripPlanListIndex);
		// 切换界面显示
		showTripPlan(tripPlanListIndex);
	}

	/**
	 * Stores a plan id for getLastTripIndex to find later; commit writes synchronously.
	 */
	private void saveLastIndex(int id) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putInt(SP_LAST_SHOWED_TRIP_ID, id);
		edit.commit();
	}

	/**
	 * Reads each plan row into a map; an exception stops the loop and returns whatever was read so
	 * far, and the finally block closes the cursor.
	 */
	private ArrayList<Map<String, Object>> getTripPlanNameList() {
		ArrayList<Map<String, Object>> tripPlanNameList = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = mTripPlanDao.queryAllTripPlanNames();
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("planid", cursor.getInt(cursor.getColumnIndex("_id")));
				map.put("planname", cursor.getString(cursor.getColumnIndex("trip_plan_name")));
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
	 * Same pattern for the days of one plan; "planid" is stored as an Integer here and turned into
	 * a String by getListData.
	 */
	private ArrayList<Map<String, Object>> getTripPlanDateList(String tripPlanId) {
		ArrayList<Map<String, Object>> tripPlanDateList = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = mTripPlanDao.queryTripPlanDatesById(tripPlanId);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("planid", cursor.getInt(cursor.getColumnIndex("trip_plan_id")));
				map.put("plandate", cursor.getString(cursor.getColumnIndex("trip_plan_date")));
				tripPlanDateList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			DbUtils.closeCursorQuietly(cursor);
		}
		return tripPlanDateList;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the plan is reloaded from the database after
		// dialogs or other activities change it. Because onActivityResult runs before onResume,
		// this call decides what is shown after returning from another activity.
		this.switchTripPlan(planListIndex);
	}

	/**
	 * Besides reading the items, this shows the "add trip" hint when the plan is empty and shows
	 * the edit button otherwise. It needs editTripView from initLayout, and it registers the hint's
	 * click listener again on every call.
	 */
	private ArrayList<Map<String, Object>> getTripPlanItemList(String tripPlanId) {
		ArrayList<Map<String, Object>> tripPlanList = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
	   addTripTextView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Intent tripIntent = new Intent(MyTripDetail.this,ZndlMainActivity.class);
			startActivity(tripIntent);
		}
	});
		// An empty plan shows the hint, hides the edit button and forces isEdit to false; a
		// non-empty one hides the hint and labels the edit button by the current isEdit value.
		try {
			cursor = mTripPlanDao.queryTripPlanItemsById(tripPlanId);
			System.out.println("fuck cursor count :::"+cursor.getCount());
			if (cursor.getCount()==0) {
				addTripTextView.setVisibility(View.VISIBLE);
				editTripView.setVisibility(View.GONE);
				isEdit = false;
			}else{
				editTripView.setVisibility(View.VISIBLE);
				if (isEdit) {
					editTripView.setText("编辑完成");
				}else{
					editTripView.setText(getString(R.string.edit_trip_detail));
				}
				addTripTextView.setVisibility(View.GONE);
			}
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Each item keeps its row id under "itemid" so later updates and deletes can
				// target it; the other columns go into a ZndlTripPlan.
				map.put("itemid", cursor.getInt(cursor.getColumnIndex("_id")));
				ZndlTripPlan tripPlan = new ZndlTripPlan();
				tripPlan.date = cursor.getString(cursor.getColumnIndex("trip_plan_date"));
				tripPlan.spotName = cursor.getString(cursor.getColumnIndex("spot_name"));
				tripPlan.latitude = cursor.getDouble(cursor.getColumnIndex("spot_latitude"));
				tripPlan.longitude = cursor.getDouble(cursor.getColumnIndex("spot_longitude"));
				tripPlan.priority = cursor.getInt(cursor.getColumnIndex("priority"));
				tripPlan.minutes = cursor.getString(cursor.getColumnIndex("minutes"));
				tripPlan.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
				tripPlan.radius = cursor.getInt(cursor.getColumnIndex("radius"));
				tripPlan.content = cursor.getString(cursor.getColumnIndex("content"));
				tripPlan.spotTitle = cursor.getString(cursor.getColumnIndex("spot_title"));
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
		Button btnTitleBack = (Button) findViewById(R.id.btnTripDetailBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editTripView = (TextView) findViewById(R.id.edit_my_trip);
		editTripView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Entering edit mode relabels the button, sets isEdit and enables sorting and
				// removal; leaving it reverses all three. The adapter refresh makes getView redraw
				// every row with the matching icons.
				switch (mListMode) {
				case LIST_MODE_NORMAL:
					mListMode = LIST_MODE_EDIT;
					editTripView.setText("编辑完成");
					isEdit = true;
					for (int i = 0; i < mItemList.size(); i++) {
						Map<String, Object> item = mItemList.get(i);

						mItemList.set(i, item);
					}
					mSectionController.setRemoveEnabled(true);
					mSectionController.setSortEnabled(true); 
					mSectionAdapter.notifyDataSetChanged();
					break;
				case LIST_MODE_EDIT:
					mListMode = LIST_MODE_NORMAL;
					editTripView.setText(getString(R.string.edit_trip_detail));
                    isEdit = false;
					for (int i = 0; i < mItemList.size(); i++) {
						Map<String, Object> item = mItemList.get(i);

						mItemList.set(i, item);
					}
					mSectionController.setRemoveEnabled(false);
					mSectionController.setSortEnabled(false);
					mSectionAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
		mImgViewTitleUpOrDown = (ImageView) findViewById(R.id.imgViewTitleUpOrDown);
		mImgViewTitleUpOrDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no plans only creating one is offered, so the brief dialog is used;
				// otherwise the full action list.
				int id = mTripPlanNameList.isEmpty() ? DIALOG_TRIP_PLAN_BRIEF_OPER : DIALOG_TRIP_PLAN_FULL_OPER;
				removeDialog(id); // built anew with the current plan's title
				showDialog(id);
			}
		});
		mBtnShowAllInMap = (Button) findViewById(R.id.btnShowAllInMap);
		mBtnShowAllInMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// A flag extra of 2 opens ZndlMainActivity with the current plan id and the
				// show-trip command; any other value puts the same extras on the launching intent,
				// returns it with result code 1 and closes this screen.
				if (intent.getIntExtra("flag", 0) == 2) {
					// 实例化意图对象
					Intent naviIntent = new Intent(MyTripDetail.this,
							ZndlMainActivity.class);
					naviIntent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, String.valueOf(mCurrTripPlanId));
					naviIntent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
					startActivity(naviIntent);
				} else {
					intent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, String.valueOf(mCurrTripPlanId));
					intent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
					setResult(1,intent);
					finish();
				}
				
			}
		});
	}

	/**
	 * Flattens the current plan into one list for the adapter. Each date gets a divider map
	 * ("isdiv" true), followed by that date's items in query order. Both kinds of row store
	 * "planid" as a String. Items whose date matches no entry in the date list are left out. A
	 * null item list yields an empty result, so editTripView is not read before initLayout has set it.
	 */
	private ArrayList<Map<String, Object>> getListData() {
		ArrayList<Map<String, Object>> items;
		if (mCurrTripPlanItemList == null) {
			items = new ArrayList<Map<String, Object>>();
		}

		else {
			items = new ArrayList<Map<String, Object>>();
			// Each day scans the whole item list, so an item appears under every divider whose
			// date string equals its own. Example: days [D1, D2] and items a(D2), b(D1) give rows
			// D1, b, D2, a.
			for (int i = 0; i < mCurrTripPlanDateList.size(); i++) {
				String currId = String.valueOf(mCurrTripPlanDateList.get(i).get("planid"));
				String currDate = (String) mCurrTripPlanDateList.get(i).get("plandate");
				Map<String, Object> divMap = new HashMap<String, Object>();
				divMap.put("planid", currId);
				divMap.put("plandate", currDate);
				divMap.put("isdiv", true);
				// isEdit is recomputed from the button label: any label other than the
				// edit_trip_detail string counts as edit mode.
				if ((editTripView.getText().equals(getString(R.string.edit_trip_detail)))) {
					isEdit = false;
				}else{
					isEdit = true;
				}
				items.add(divMap);
				for (Map<String, Object> tripPlanItem : mCurrTripPlanItemList) {
					int itemId = (Integer) tripPlanItem.get("itemid");
					ZndlTripPlan zndlTripPlan = (ZndlTripPlan) tripPlanItem.get("tripplan");

					if (zndlTripPlan.date.equals(currDate)) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("planid", currId);
						map.put("plandate", zndlTripPlan.date);
						map.put("tripplan", zndlTripPlan);
						map.put("isdiv", false);
						map.put("itemid", itemId);
						if ((editTripView.getText().equals(getString(R.string.edit_trip_detail)))) {
							isEdit = false;
						}else{
							isEdit = true;
						}
						items.add(map);
					}

				}
			}
		}
		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The loop stops on its first pass, so this picks position 0 when at least one plan exists
		// and -1 otherwise.
		mTripPlanNameList = getTripPlanNameList();
		int currIndexInList = -1;
		for (int i = 0; i < mTripPlanNameList.size(); i++) {
			Map<String, Object> item = mTripPlanNameList.get(i);
			currIndexInList = i;
			break;
		}
		switchTripPlan(currIndexInList);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The two-argument form lets dialogs that need details read the Bundle given to showDialog;
	 * for ids shown without arguments args is null, and unknown ids return null.
	 */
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
		default:
			break;
		}

		return dialog;
	}

	/**
	 * Single-option menu titled with the current plan title; choosing it opens the new-plan name
	 * dialog.
	 */
	private Dialog createTripPlanBriefOperDiag() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = { "创建新的游程计划" };

		builder.setTitle(mTextTitleTripPlan.getText());

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showDialog(DIALOG_ADD_TRIP_PLAN_NAME);
					break;
				default:
					break;
				}
			}
		};

		builder.setItems(items, listener);
		return builder.create();
	}

	/**
	 * Four-option menu whose positions 0 to 3 map to adding a day, deleting the plan, creating a
	 * plan and picking another plan.
	 */
	private Dialog createTripPlanFullOperDiag() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = { "添加新的游程日期", "删除当前游程计划", "创建新的游程计划", "查看其它游程计划" };

		builder.setTitle(mTextTitleTripPlan.getText());

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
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
					removeDialog(DIALOG_TRIP_PLAN_LIST); // built anew with the current plans
					showDialog(DIALOG_TRIP_PLAN_LIST);
					break;
				default:
					break;
				}
			}
		};

		builder.setItems(items, listener);
		return builder.create();
	}

	private Dialog createSelectDateDialog() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, so one is added. The text built here is stored
				// as the day's date and later matched against item dates in getListData. After
				// inserting, only the date list is reloaded, and the edit button is enabled only
				// when the rebuilt list has rows.
				String dateStr = String.format("%d年%d月%d日", year, monthOfYear + 1, dayOfMonth);
				try {
					mTripPlanDao.addTripPlanDate(String.valueOf(mCurrTripPlanId), dateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mCurrTripPlanDateList = getTripPlanDateList(String.valueOf(mCurrTripPlanId));
				mItemList = getListData();
				mSectionAdapter.setItemList(mItemList);
				mSectionAdapter.notifyDataSetChanged();
				if (mItemList.isEmpty()) {
					editTripView.setEnabled(false);
				} else {
					editTripView.setEnabled(true);
				}
			}
		};
		Dialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("选择新的游程日期");
		return dialog;
	}

	private Dialog createSetTripPlanTimeDialog(Bundle bundle) {
		final int itemid = bundle.getInt("itemid");
		final ZndlTripPlan tripPlan = (ZndlTripPlan) bundle.getSerializable("tripplan");
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				// Minutes are zero-padded, so 9 and 5 become "9:05", the same hours:minutes form
				// parsed when the dialog opens. The item is updated by id, then the item list is
				// queried again before the rows are rebuilt.
				String timeStr = String.format("%d:%02d", hourOfDay, minute);
				tripPlan.startTime = timeStr;
				mTripPlanDao.updateTripPlanItemById(itemid, tripPlan);
				mCurrTripPlanItemList = getTripPlanItemList(String.valueOf(mCurrTripPlanId));
				mItemList = getListData();
				mSectionAdapter.setItemList(mItemList);
				mSectionAdapter.notifyDataSetChanged();
			}
		};
		// The stored start time must be text with a colon between hours and minutes; both parts
		// seed the picker, shown in 24-hour mode. Example: "9:05" opens at 9 and 5.
		String timeStr = tripPlan.startTime;
		Dialog dialog = new TimePickerDialog(this, timeListener, Integer.valueOf(timeStr.split(":")[0]),
				Integer.valueOf(timeStr.split(":")[1]), true);
		dialog.setTitle("更改游程时间");
		return dialog;
	}

	private Dialog createAddTripPlanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("创建游程计划");
		final EditText editText = new EditText(this);
		editText.setHint("计划名称");
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tripPlanName = editText.getText().toString();
				// A blank name is rejected with a toast, yet both paths reload the names and
				// switch to the last position in query order. The field is then cleared because
				// this managed dialog instance is shown again next time.
				if (StringUtils.isNotBlank(tripPlanName)) {
					mTripPlanDao.addTripPlanName(tripPlanName);
					Toast.makeText(MyTripDetail.this, "创建游程计划成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyTripDetail.this, "计划名称不能为空", Toast.LENGTH_SHORT).show();
				}
				mTripPlanNameList = getTripPlanNameList();
				switchTripPlan(mTripPlanNameList.size() - 1);
				editText.setText("");
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editText.setText("");
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Names are copied in list order, so the index passed to onClick is a position in
	 * mTripPlanNameList and can go straight to switchTripPlan.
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
			public void onClick(DialogInterface dialog, int which) {
				switchTripPlan(which);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private Dialog createConfirmDeleteDateDialog(Bundle args) {
		final String planId = args.getString("planid");
		final String deletedDate = args.getString("plandate");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除游程");
		builder.setMessage(String.format("确认删除%s的所有游程？", deletedDate));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the day in the database, then removes every row whose "plandate" equals
				// it from the adapter's list, divider included, so the screen updates without a
				// full reload.
				mTripPlanDao.deleteTripPlanDateByIdAndDate(planId, deletedDate);
				ArrayList<Map<String, Object>> currentItemList = mSectionAdapter.getItemList();
				Iterator<Map<String, Object>> listIter = currentItemList.iterator();
				Map<String, Object> item;
				while (listIter.hasNext()) {
					item = listIter.next();
					if (((String) item.get("plandate")).equals(deletedDate)) {
						listIter.remove();
					}
				}
				mSectionAdapter.notifyDataSetChanged();
				// Called for its effect on the hint and edit button, which then reflect the
				// remaining item count; the returned list is not kept.
				getTripPlanItemList(String.valueOf(mCurrTripPlanId));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private Dialog createConfirmDeleteTripPlanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除游程计划");
		builder.setMessage("您将删除当前的游程计划，继续？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion failures are only printed; the screen is still reloaded and moved to
				// position 0, which clears it when no plans remain.
				try {
					mTripPlanDao.deleteTripPlanByName(mCurrTripPlanName);
					Toast.makeText(MyTripDetail.this, "删除游程计划成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mTripPlanNameList = getTripPlanNameList();
				switchTripPlan(0);
				getLastTripIndex();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		// Ends a transaction still open on the shared database; if it was not marked successful,
		// Android rolls its changes back.
		if (mDb.inTransaction()) {
			mDb.endTransaction();
		}
		super.onDestroy();
	}

	/**
	 * Serves the flattened rows with two view types, dividers and items, and applies drag and
	 * remove results to both the row list and the database. Its mList is normally the activity's
	 * mItemList object.
	 */
	private class SectionAdapter extends BaseAdapter implements DragSortListView.DropListener,
			DragSortListView.RemoveListener {
		private static final int SECTION_DIV = 0;
		private static final int SECTION_ITEM = 1;
		private ArrayList<Map<String, Object>> mList;
		private LayoutInflater mInflater;

		public SectionAdapter(Context context, ArrayList<Map<String, Object>> itemList) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = itemList;
		}

		public void setItemList(ArrayList<Map<String, Object>> itemList) {
			mList = itemList;
		}

		public ArrayList<Map<String, Object>> getItemList() {
			return mList;
		}

		/**
		 * Moves an item and gives it the date of the day it lands in. Moving up takes the date of
		 * the row just above the target; moving down takes the date of the row now at the target,
		 * which ends up directly above the moved item after it is removed and reinserted. Example:
		 * rows [D1, a, D2, b]; drop(1, 3) gives a the date D2 and rows [D1, D2, b, a]; drop(3, 1)
		 * gives b the date D1 and rows [D1, b, a, D2].
		 */
		public void drop(int from, int to) {
			if (to != from) {
				Map<String, Object> dataDrop = mList.get(from);
				ZndlTripPlan tripPlanDrop = (ZndlTripPlan) dataDrop.get("tripplan");
				Map<String, Object> dataTo;
				dataTo = mList.get(to);
				if (to < from) {
					tripPlanDrop.date = (String) mList.get(to - 1).get("plandate");
				} else {
					tripPlanDrop.date = (String) dataTo.get("plandate");
				}
				dataDrop.put("plandate", tripPlanDrop.date);
				dataDrop.put("tripplan", tripPlanDrop);
				int itemid = (Integer) dataDrop.get("itemid");
				mTripPlanDao.updateTripPlanItemById(itemid, tripPlanDrop);
				mList.remove(from);
				mList.add(to, dataDrop);
				notifyDataSetChanged();

				// Renumbers priorities 1, 2, 3 and so on for the items of the new day in their
				// current list order and saves each one, so the stored order matches the screen.
				int newIndexInGroup = 1;
				for (int i = 0; i < mList.size(); i++) {
					Map<String, Object> item = mList.get(i);
					boolean isDiv = (Boolean) item.get("isdiv");
					if (isDiv) {
						continue;
					}
					String date = (String) item.get("plandate");
					if (date.equals(tripPlanDrop.date)) {
						itemid = (Integer) item.get("itemid");
						ZndlTripPlan tripPlan = (ZndlTripPlan) item.get("tripplan");
						tripPlan.priority = newIndexInGroup;
						mTripPlanDao.updateTripPlanItemById(itemid, tripPlan);
						++newIndexInGroup;
					}
				}
				// Opens the start-time dialog for the moved item so its time can be set for its
				// new place.
				Map<String, Object> item = mList.get(to);
				ZndlTripPlan tripPlan = (ZndlTripPlan) item.get("tripplan");
				Bundle args = new Bundle();
				args.putInt("itemid", (Integer) item.get("itemid"));
				System.out.println("put id:::"+(Integer) item.get("itemid"));
				args.putSerializable("tripplan", tripPlan);
				removeDialog(DIALOG_SET_TRIP_PLAN_TIME); // built anew for this item's args
				showDialog(DIALOG_SET_TRIP_PLAN_TIME, args);
			}
		}

		/**
		 * Removes a row by position from the adapter list and from the raw item list, then deletes
		 * it in the database. If its day then has no items in the database, the day is deleted too
		 * and the first row carrying that date is dropped, which in the flattened order is the
		 * day's divider. Database errors are printed and the list is still refreshed.
		 */
		public void remove(int which) {
			Map<String, Object> dataRemove = mList.remove(which);
			int itemid = (Integer) dataRemove.get("itemid");
			for (int i = 0; i < mCurrTripPlanItemList.size(); i++) {
				if ((Integer) mCurrTripPlanItemList.get(i).get("itemid") == itemid) {
					mCurrTripPlanItemList.remove(i);
					break;
				}
			}
			String planId = (String) dataRemove.get("planid");
			String date = (String) dataRemove.get("plandate");
			try {
				mTripPlanDao.deleteTripPlanItemById(String.valueOf(itemid));
				Cursor cursor = mTripPlanDao.queryTripPlanItemsByIdAndDate(planId, date);
				if (cursor.getCount() <= 0) {
					mTripPlanDao.deleteTripPlanDateByIdAndDate(planId, date);
					for (int i = 0; i < mList.size(); i++) {
						if (((String) mList.get(i).get("plandate")).equals(date)) {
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
		public boolean isEnabled(int pos) {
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
			// Positions double as ids, so an id does not follow an item when rows move.
			return position;
		}

		/**
		 * Dividers and items use different layouts, and getViewTypeCount of 2 lets the list
		 * recycle them separately, so a convertView handed to getView comes from the same kind of
		 * row.
		 */
		@Override
		public int getItemViewType(int position) {
			if ((Boolean) mList.get(position).get("isdiv")) {
				return SECTION_DIV;
			} else {
				return SECTION_ITEM;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View v;

			if (convertView != null) {
				v = convertView;
			} else {
				if (type != SECTION_DIV) {
					v = mInflater.inflate(R.layout.trip_plan_list_item, parent, false);
				} else {
					v = mInflater.inflate(R.layout.trip_plan_list_div, parent, false);
				}
			}

			// Item rows: the start time is tappable and opens an unmanaged time dialog for this
			// item. A non-empty spotTitle shows title, minutes and content; otherwise only
			// spotName is shown and the other two fields are blanked so a recycled view keeps no
			// old text.
			if (type != SECTION_DIV) {
				final ZndlTripPlan zndlTripPlan = (ZndlTripPlan) getItem(position).get("tripplan");
				final int itemId = (Integer) getItem(position).get("itemid");
				TextView textStartTime = (TextView) v.findViewById(R.id.textStartTime);
				textStartTime.setText(zndlTripPlan.startTime);
				textStartTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putInt("itemid", itemId);
						args.putSerializable("tripplan", zndlTripPlan);
						Dialog setTimeDialog = createSetTripPlanTimeDialog(args);
						setTimeDialog.show();
					}
				});
				if (zndlTripPlan.spotTitle != null && zndlTripPlan.spotTitle.length() != 0) {
					((TextView) v.findViewById(R.id.textSpotName)).setText(zndlTripPlan.spotTitle);
					((TextView) v.findViewById(R.id.textMinutes)).setText(zndlTripPlan.minutes);
					((TextView) v.findViewById(R.id.textSpotContent)).setText(zndlTripPlan.content);
				} else {
					((TextView) v.findViewById(R.id.textSpotName)).setText(zndlTripPlan.spotName);
					((TextView) v.findViewById(R.id.textMinutes)).setText("");
					((TextView) v.findViewById(R.id.textSpotContent)).setText("");
				}
				ImageView imgDragHandle = (ImageView) v.findViewById(R.id.drag_handle);
				ImageView imgClock = (ImageView) v.findViewById(R.id.imgClock);
				// In edit mode the drag handle and remove button are visible and the clock hidden;
				// outside it the reverse. Their ids are the ones passed to SectionController,
				// which is what makes these views start a drag or a removal.
				if (isEdit) {
					imgDragHandle.setVisibility(View.VISIBLE);
					imgClock.setVisibility(View.GONE);
				} else {
					imgDragHandle.setVisibility(View.GONE);
					imgClock.setVisibility(View.VISIBLE);
				}
				
				
				ImageView imgViewClickRemove = (ImageView) v.findViewById(R.id.click_remove);
				if (isEdit) {
					imgViewClickRemove.setVisibility(View.VISIBLE);
					imgClock.setVisibility(View.GONE);
				} else {
					imgViewClickRemove.setVisibility(View.GONE);
					imgClock.setVisibility(View.VISIBLE);

				}
			}

			else {
				// Divider rows: the map button either opens ZndlMainActivity for this plan and
				// date (flag 2) or returns the current plan to the caller with result code 1. The
				// delete button appears only in edit mode and asks to confirm deleting the whole
				// day; otherwise it is INVISIBLE and keeps its space in the row.
				final String planId = (String) getItem(position).get("planid");
				final String planDate = (String) getItem(position).get("plandate");
				
					ImageButton imgViewOnMap = (ImageButton) v.findViewById(R.id.btnImgViewOnMap);
					imgViewOnMap.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								Intent intent = getIntent();
								if (intent.getIntExtra("flag", 0) == 2) {
									// 实例化意图对象
									Intent naviIntent = new Intent(MyTripDetail.this,
											ZndlMainActivity.class);
									naviIntent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
									naviIntent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, planId);
									naviIntent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_DATE, planDate);
									startActivity(naviIntent);
								} else {
									intent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, String.valueOf(mCurrTripPlanId));
									intent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
									setResult(1,intent);
									finish();
								}

						}
					});
				
				((TextView) v.findViewById(R.id.textDate)).setText(planDate);
				ImageButton imgDelete = (ImageButton) v.findViewById(R.id.imgBtnDelete);
				if (isEdit) {
					imgDelete.setVisibility(View.VISIBLE);
					imgDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
							args.putString("planid", planId);
							args.putString("plandate", planDate);
							removeDialog(DIALOG_CONFIRM_DELETE_DATE); // built anew for this day's args
							showDialog(DIALOG_CONFIRM_DELETE_DATE, args);
						}
					});
				} else {
					imgDelete.setVisibility(View.INVISIBLE);
				}

			}
			return v;
		}
	}

	/**
	 * Drag controller built with drag_handle as the handle view id and click_remove as the removal
	 * view id; both sorting and removal stay off until edit mode enables them.
	 */
	private class SectionController extends DragSortController {
		private DragSortListView mDslv;
		private SectionAdapter mAdapter;

		public SectionController(DragSortListView dslv, SectionAdapter adapter) {
			super(dslv, R.id.drag_handle, DragSortController.ON_DOWN, 0, R.id.click_remove);
			setSortEnabled(false);
			setRemoveEnabled(false);
			mDslv = dslv;
			mAdapter = adapter;
		}

		/**
		 * Builds a fresh row view for the dragged position instead of reusing the one on screen,
		 * and sets its background drawable to level 10000, the top of the drawable level range.
		 */
		@Override
		public View onCreateFloatView(int position) {
			View v = mAdapter.getView(position, null, mDslv);
			if (v.getBackground() != null) {
				v.getBackground().setLevel(10000);
			}
			return v;
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
			// Keeps the floating view from rising above the bottom of the first visible row plus
			// the divider height, so nothing lands above that row; drop reads the row above the
			// target when moving up. Example: a first row ending at y 80 with a 2px divider moves
			// a float at y 50 down to 82.
			int lvDivHeight = mDslv.getDividerHeight();
			View firstView = mDslv.getChildAt(0);
			if (firstView != null) {
				int limit = firstView.getBottom() + lvDivHeight;
				if (floatPoint.y < limit) {
					floatPoint.y = limit;
				}
			}
			super.onDragFloatView(floatView, floatPoint, touchPoint);
		}

		/**
		 * Nothing to release, since onCreateFloatView made a throwaway view.
		 */
		@Override
		public void onDestroyFloatView(View floatView) {
			// do nothing
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPlanId", mCurrTripPlanId);
	}

	/**
	 * Restores the saved plan id into the static field; onResume runs afterwards and its
	 * switchTripPlan call sets the field again.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrTripPlanId = savedInstanceState.getInt("currentPlanId");
		System.out.println("current id:" + mCurrTripPlanId);
	}

	/**
	 * call opens the phone dialer prefilled with the given number through ACTION_DIAL;
	 * showSchedule wraps a plan id in MSG_SHOW_TRIP and sends it to mMyHandler, so the tab change
	 * and loading run on the handler's thread.
	 */
	public class JsInterface {
		public void call(String number) {

			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			startActivity(intent);
		}

		public void showSchedule(String planId) {
			Message message = new Message();
			message.what = Messages.MSG_SHOW_TRIP;
			message.obj = planId;
			mMyHandler.sendMessage(message);
		}
	}

}
