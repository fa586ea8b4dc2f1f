/*
 * Runs a screen that pairs a web page of recommended routes with a drag-sortable list of the
 * user's trip plans stored in SQLite. Plan names, dates and items are read through TripPlanDao
 * cursors into lists of maps, and getListData flattens one plan into date header rows, each
 * followed by that date's item rows, for SectionAdapter to display. Edits such as dragging an
 * item, picking a start time, adding or deleting a date and creating or deleting a plan write
 * through the DAO first, then either reload the lists or patch the adapter's rows in place. The id
 * of the plan last shown is kept in shared preferences and restored in onCreate. Calls from page
 * JavaScript reach the list through a Handler, and initDb, initLayout and getLastTripIndex must
 * run before switchTripPlan, because it uses the DAO, the title view and the preferences they set
 * up.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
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
import android.view.View.OnClickListener;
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
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.activitiy.ZndlMainActivity;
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

public class RecommendTrip extends Activity {
	
	
	/**
	 * Holds the trip list area; the MSG_SHOW_TRIP handler makes it visible and hides the web view.
	 */
	private RelativeLayout rlContent;
	
	/**
	 * Created on the main thread in onCreate, so messages posted from JsInterface are handled
	 * where views may be touched.
	 */
	private Handler mMyHandler;
	
	/**
	 * Drag controller for the trip list; it builds float views from the adapter and keeps the
	 * dragged row from rising above the first visible row.
	 */
	private class SectionController extends DragSortController {
		
		private SectionAdapter mAdapter;
		private DragSortListView mDslv;

		public SectionController(DragSortListView dslv, SectionAdapter adapter) {
			// Passes the drag-handle and click-remove view ids to the base controller, then turns
			// sorting and removal off right after construction.
			super(dslv, R.id.drag_handle, DragSortController.ON_DOWN, 0, R.id.click_remove);
			setSortEnabled(false);
			setRemoveEnabled(false);
			
			mDslv = dslv;
			mAdapter = adapter;
		}
		
		/**
		 * Builds a fresh row view with a null convertView so no recycled list row is taken over,
		 * and sets its background drawable to level 10000, the top of the Drawable level range.
		 */
		@Override
		public View onCreateFloatView(int position) {
			View v = mAdapter.getView(position, null, mDslv);
			if (v.getBackground() != null)
				v.getBackground().setLevel(10000);
			return v;
		}
		
		/*
		 * 增加限制只能下拉到固定日期的行
		 */
		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
			
			// The limit counts the divider so the float stops just under the first row rather than
			// overlapping its divider.
			final int lvDivHeight = mDslv.getDividerHeight();
			
			View firstView = mDslv.getChildAt(0);
			
			if (firstView != null) {
				// For example, with the first visible child's bottom at 120 and a divider of 2,
				// the limit is 122, so a float pushed up to y 80 is held at 122.
				int limit = firstView.getBottom() + lvDivHeight;
				if (floatPoint.y < limit) floatPoint.y = limit;
			}
			
			// The clamp is applied to floatPoint before the base class positions the float, so the
			// base class sees the limited point.
			super.onDragFloatView(floatView, floatPoint, touchPoint);
			
		}

		/**
		 * The float view comes from a new inflation in onCreateFloatView, so there is nothing to
		 * hand back or reset here.
		 */
		@Override
		public void onDestroyFloatView(View floatView) {
			// do nothing
		}
	}
	

	/**
	 * Adapter over the flattened rows from getListData; it also acts as the drop and remove
	 * listener, writing each change to the database and to its own row list.
	 */
	private class SectionAdapter extends BaseAdapter implements DragSortListView.DropListener, DragSortListView.RemoveListener {

		private static final int SECTION_DIV = 0;
		private static final int SECTION_ITEM = 1;
		
		private LayoutInflater mInflater;
		/**
		 * Each row is a map: header rows carry planid as a String, plandate, isdiv true and
		 * editmode false; item rows add tripplan and the Integer itemid.
		 */
		private ArrayList<Map<String, Object>> mList;
		
		public SectionAdapter(Context context, ArrayList<Map<String, Object>> itemList) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = itemList;
		}
		
		/**
		 * Only swaps the reference; callers follow it with notifyDataSetChanged so the list
		 * redraws.
		 */
		public void setItemList(ArrayList<Map<String, Object>> itemList) {
			this.mList = itemList;
		}
		
		public ArrayList<Map<String, Object>> getItemList() {
			return this.mList;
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

		/**
		 * Two view types, header and item, so ListView only passes a convertView inflated for the
		 * same type.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mList.get(position);
		}

		/**
		 * Row positions double as ids, so an id names a different row after any insert, move or
		 * delete.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Casts the isdiv entry to Boolean, so every row map must hold it or this throws.
			return (Boolean) mList.get(position).get("isdiv") ? SECTION_DIV : SECTION_ITEM;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			final View view;
			int type = this.getItemViewType(position);
			
			// A convertView is reused as it is, so every field that differs between rows must be
			// set below.
			if (convertView != null) {
				view = convertView;
			} else if (type != SECTION_DIV) {
				view = mInflater.inflate(R.layout.trip_plan_list_item, parent, false);
			} else {
				view = mInflater.inflate(R.layout.trip_plan_list_div, parent, false);
			}
			
			if (type != SECTION_DIV) {	// 游程项单元
				
				final ZndlTripPlan zndlTripPlan = (ZndlTripPlan) getItem(position).get("tripplan");
				final int itemId = (Integer) getItem(position).get("itemid");
				
				final TextView textStartTime = (TextView) view.findViewById(R.id.textStartTime);
				textStartTime.setText(zndlTripPlan.startTime);

				textStartTime.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putInt("itemid", itemId);
						args.putSerializable("tripplan", zndlTripPlan);
						removeDialog(DIALOG_SET_TRIP_PLAN_TIME); // built anew for this item's args
						showDialog(DIALOG_SET_TRIP_PLAN_TIME, args);
					}});
				
				// Rows with a non-empty spot title show title, minutes and content; otherwise only
				// the spot name is shown and the other two fields are cleared so a recycled view
				// does not keep text from an earlier row.
				if (!(zndlTripPlan.spotTitle == null || zndlTripPlan.spotTitle.length() == 0)) {
					TextView textSpotNamePro = (TextView) view.findViewById(R.id.textSpotName);
					textSpotNamePro.setText(zndlTripPlan.spotTitle);
					
					TextView textMinutes = (TextView) view.findViewById(R.id.textMinutes);
					textMinutes.setText(zndlTripPlan.minutes);
					
					TextView textContent = (TextView) view.findViewById(R.id.textSpotContent);
					textContent.setText(zndlTripPlan.content);
				} else {
					TextView textSpotName = (TextView) view.findViewById(R.id.textSpotName);
					textSpotName.setText(zndlTripPlan.spotName);
					((TextView) view.findViewById(R.id.textMinutes)).setText("");
					((TextView) view.findViewById(R.id.textSpotContent)).setText("");
				}

				
				// Handle and remove icons follow the row's editmode flag and are GONE, not just
				// hidden, outside edit mode.
				ImageView imgDragHandle = (ImageView) view.findViewById(R.id.drag_handle);
				if ((Boolean) getItem(position).get("editmode")) {
					imgDragHandle.setVisibility(View.VISIBLE);
				} else {
					imgDragHandle.setVisibility(View.GONE);
				}
				
				ImageView imgViewClickRemove = (ImageView) view.findViewById(R.id.click_remove);
				if ((Boolean) getItem(position).get("editmode")) {
					imgViewClickRemove.setVisibility(View.VISIBLE);
				} else {
					imgViewClickRemove.setVisibility(View.GONE);
				}
			}
			else {
				
				// planId and planDate are final so the click listeners below capture this header's
				// values, not whatever the view shows after it is recycled.
				final String planId = (String) getItem(position).get("planid");
				final String planDate = (String) getItem(position).get("plandate");
				
				Button btnViewOnMap = (Button) view.findViewById(R.id.btnViewOnMap);
				btnViewOnMap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag extra chooses between two ways of showing the trip on the map:
						// flag 1 starts ZndlMainActivity with this header's plan id and date, any
						// other value returns result code 1 to the caller and closes this screen.
						Intent intent = getIntent();
						int flag = intent.getIntExtra("flag", 0);
						if (flag == 1) {
							Intent i = new Intent(RecommendTrip.this, ZndlMainActivity.class);
							i.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
							i.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, planId);
							i.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_DATE, planDate);
							RecommendTrip.this.startActivity(i);
						} else {
							// This path sends the current plan id from mCurrTripPlanId and no
							// date, unlike the flag 1 path, which sends the header's own values.
							intent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, String.valueOf(mCurrTripPlanId));
							intent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
			    			RecommendTrip.this.setResult(1, intent);
			    			RecommendTrip.this.finish();
						}
					}
				});
				
				
				
                TextView textDate = (TextView) view.findViewById(R.id.textDate);
                textDate.setText(planDate);
                
				// The delete button gets a listener only in edit mode; outside it the button is
				// INVISIBLE, so it still takes its space and the header layout does not shift.
				ImageButton imgBtnDelete = (ImageButton) view.findViewById(R.id.imgBtnDelete);
				if ((Boolean) getItem(position).get("editmode")) {
					imgBtnDelete.setVisibility(View.VISIBLE);
					
					imgBtnDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("planid", planId);
							bundle.putString("plandate", planDate);
							removeDialog(DIALOG_CONFIRM_DELETE_DATE); // built anew for this day's args
		                	showDialog(DIALOG_CONFIRM_DELETE_DATE, bundle);
						}
					});
				} else {
					// The listener set in edit mode stays on a recycled view, but an invisible
					// button receives no clicks.
					imgBtnDelete.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
		
		/**
		 * Moves a row, gives it the date of the section it lands in, renumbers that section's
		 * priorities and then opens the time picker for it.
		 */
		public void drop(int from, int to) {
			
			// Dropping a row back in place changes nothing and skips all database writes.
			if (to != from) {
				
				// 拖拽位置的单元
				Map<String, Object> dataDrop = mList.get(from);
				ZndlTripPlan itemDrop = (ZndlTripPlan) dataDrop.get("tripplan");
				
				/* 
				 * 日期随着拖拽的单元改变
				 * 向上拖拽目的单元是日期单元时，影响到前一项的日期,而自身仍然保持不变
				 * 因为实际的效果是拖拽单元拖动到日期单元的位置，从视觉感上是拖拽单元在进入日期区域
				 * 情况等同于拖拽单元是本区域的最后一项，实际上数据处理是按排在前一个日期区域
				 */
				// 拖拽到的单元
				Map<String, Object> dataTo = mList.get(to);
				
				// The target date is read before the row is moved. Example: rows [D1 header, a, b,
				// D2 header, c]; dragging c from 4 to 3 reads row 2 (b, D1), so c joins D1 and
				// lands just above the D2 header; dragging a from 1 to 3 reads row 3 (D2 header),
				// so a becomes the first item under D2.
				if (to < from) {		// 向上拖动
					// Needs to be at least 1, because row to-1 must exist.
					itemDrop.date = (String) mList.get(to-1).get("plandate");
				} else {				// 向下拖动
					itemDrop.date = (String) dataTo.get("plandate");
				}
				
				// The ZndlTripPlan here is the same object getListData took from
				// mCurrTripPlanItemList, so its new date is seen there as well.
				dataDrop.put("plandate", itemDrop.date);
				dataDrop.put("tripplan", itemDrop);

				// 拖拽单元的itemid
				int itemIdDrop = (Integer) dataDrop.get("itemid");
				
				// 更新拖拽单元的数据库记录
				mTripPlanDao.updateTripPlanItemById(itemIdDrop, itemDrop);
				
				// Remove then add at the target index gives the final order used for the priority
				// pass below.
				mList.remove(from);
				mList.add(to, dataDrop);
				this.notifyDataSetChanged();
				
				// Priorities restart at 1 and follow the list order of the items in the drop
				// date's section, and each renumbered item is written to the database; other
				// sections keep their stored priorities.
				int priority = 1;
				
				for (int i = 0; i < mList.size(); i++) {
					Map<String, Object> item = mList.get(i);
					// Header rows are skipped by the isdiv check, so only items are counted, even
					// though headers carry the same plandate.
					if (!(Boolean) item.get("isdiv") && ((String) item.get("plandate")).equals(itemDrop.date)) {
						int itemId = (Integer) item.get("itemid");
						ZndlTripPlan tripPlan = (ZndlTripPlan) item.get("tripplan");
						tripPlan.priority = priority;
						// 更新数据库拖拽单元所排的日期区域内其它单元项的优先级
						mTripPlanDao.updateTripPlanItemById(itemId, tripPlan);
						priority++;
					}
				}
				
				// 弹出时间修改对话框
				Map<String, Object> item = mList.get(to);
				ZndlTripPlan tripPlan = (ZndlTripPlan) item.get("tripplan");
				// After the drop, the row at to is the moved item, so the picker edits its start
				// time; the dialog is removed first so it is rebuilt with these arguments.
				Bundle bundle = new Bundle();
				bundle.putInt("itemid", (Integer) item.get("itemid"));
				bundle.putSerializable("tripplan", tripPlan);
				removeDialog(DIALOG_SET_TRIP_PLAN_TIME); // built anew for this item's args
				showDialog(DIALOG_SET_TRIP_PLAN_TIME, bundle);
			}
		}

		/**
		 * Deletes an item row from the list, from mCurrTripPlanItemList and from the database, and
		 * drops its date when no item is left for it.
		 */
		public void remove(int which) {
			
			Map<String, Object> dataRemove = mList.remove(which);
			
			//get itemId and delete this record.
			int itemId = (Integer) dataRemove.get("itemid");
			
			// Matches on itemid and stops at the first hit, so only one entry in the backing item
			// list is removed.
			for (int i = 0; i < mCurrTripPlanItemList.size(); i++ ) {
				if ((Integer) mCurrTripPlanItemList.get(i).get("itemid") == itemId) {
					mCurrTripPlanItemList.remove(i);
					break;
				}
			}
			
			String planId = (String) dataRemove.get("planid");
			String planDate = (String) dataRemove.get("plandate");
			
			// Any database failure is printed and ignored; the rows already taken out of the lists
			// stay removed and the list is still redrawn.
			try {
				mTripPlanDao.deleteTripPlanItemById(String.valueOf(itemId));
				
				// 删除游程项记录后，如果该对应日期已经没有游程项记录，则同时删除游程日历记录
				Cursor cursor = mTripPlanDao.queryTripPlanItemsByIdAndDate(planId, planDate);
				// The query runs after the delete, so a count of zero means the deleted item was
				// the last one for that plan and date.
				if (cursor.getCount() <= 0) {
					mTripPlanDao.deleteTripPlanDateByIdAndDate(planId, planDate);
					// With no items left for the date, the first row still carrying it is its
					// header, which is taken out here.
					for (int i = 0; i < mList.size(); i++) {
						if (((String) mList.get(i).get("plandate")).equals(planDate)) {
							mList.remove(i);
							break;
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Tags for the three tabs built in initTabs; onTabChanged compares them without regard to
	 * case.
	 */
	private static final String TAB_TAG_TIP = "tip";
	private static final String TAB_TAG_RECOMMAND = "recommand";
	private static final String TAB_TAG_TRIP = "trip";
	
	private WebView mWebView;
	private ProgressBar mWebPbBar;
	
	private TextView mTripTextView;
	private TabHost mTabHostLayout;
	private Button mBtnShowAllInMap, mBtnEdit;
	private DragSortListView mDslvTripPlan;
	/**
	 * Current flattened rows; the same list object is given to SectionAdapter, so adapter edits
	 * show up here until the list is rebuilt.
	 */
	private ArrayList<Map<String, Object>> mItemList;
	/**
	 * One map per plan with an Integer planid and a planname, in cursor order; positions in it are
	 * the index used by showTripPlan and by the plan list dialog.
	 */
	private ArrayList<Map<String, Object>> mTripPlanNameList;
	/**
	 * Dates of the current plan, each with an Integer planid and a plandate string.
	 */
	private ArrayList<Map<String, Object>> mCurrTripPlanDateList;
	/**
	 * Items of the current plan, each with an Integer itemid and a ZndlTripPlan.
	 */
	private ArrayList<Map<String, Object>> mCurrTripPlanItemList;
	
	private TripPlanDao mTripPlanDao;
	/**
	 * Comes from the shared ZndlDbOpenHelper instance; onDestroy only ends an open transaction on
	 * it.
	 */
	private SQLiteDatabase mDb;
	
	private TextView mTextTitleTripPlan;
	private ImageView mImgViewTitleUpOrDown;
	
	private final String DEFAULT_TITLE = "我的游程";
	private final int LIST_MODE_NORMAL = 0;
	private final int LIST_MODE_EDIT = 1;
	/**
	 * Ids for onCreateDialog; dialogs built with arguments are removed before each showDialog so
	 * they are rebuilt with the new arguments.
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
	 * -1 means no plan is selected; showTripPlan sets it back to -1 when it clears the list.
	 */
	private int mCurrTripPlanId = -1;
	private String mCurrTripPlanName;
	/**
	 * Only set through setEditButtonStatus.
	 */
	private int mListMode = LIST_MODE_NORMAL;
	private SectionAdapter mSectionAdapter;
	private SectionController mSectionController;
	private ProgressDialog mProgressDialog;

	private TripPlanDataHelper mTripPlanDataHelper;
	private static final String SP_TRIP = "trip";
	/**
	 * Stores a plan id, not a list position; getLastTripIndex turns it back into a position.
	 */
	private static final String SP_LAST_SHOWED_TRIP_ID = "last_trip_index";
	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_trip);
		
		rlContent = (RelativeLayout)findViewById(R.id.rl_content);
		
		// JsInterface.showSchedule posts MSG_SHOW_TRIP here with the plan id as obj, and the
		// handler loads that trip and swaps the web view for the list.
		mMyHandler = new Handler( ) {

			public void handleMessage(Message msg) {
				switch ( msg.what ) {
					case Messages.MSG_SHOW_TRIP:
						String id = (String) msg.obj;
						getTripById(id);
					mWebView.setVisibility(View.GONE);
					rlContent.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		};
		
		// The database and DAO must exist before the data helper and before prepareListData reads
		// any plan.
		initDb();
		mTripPlanDataHelper = new TripPlanDataHelper(mTripPlanDao);
		mTripPlanDataHelper.setOnTripDataReadyListener(new TripPlanDataHelper.OnTripDataReadyListener() {
			
			@Override
			public void onTripDataReady(String planid) {
				// A plan id is looked up among freshly reloaded names; the matching position is
				// switched to and saved, and an id that is not found gives -1, which clears the
				// list.
				if (planid != null) {
					mTripPlanNameList = getTripPlanNameList();
					// parseInt throws on a non-numeric id, so the helper must report a numeric id.
					int id = Integer.parseInt(planid);
					int index = -1;
					for (int i = 0;i < mTripPlanNameList.size(); i++) {
						if (id == (Integer)mTripPlanNameList.get(i).get("planid")) {
							index = i;
							break;
						}
					}
					mTripTextView.setVisibility(View.GONE);
					switchTripPlan(index);
				}
			}
		});
		initWebClient();
		// This dialog is replaced at the end of onCreate; onProgressChanged reads the field when
		// it fires, so it closes whichever dialog is current, and closes it when progress reaches
		// 100.
		mProgressDialog = new ProgressDialog(this);
		loadUrl(Constants.ROUTE_URL);
		
		// Runs before any plan is selected, so the item list is still null and getListData returns
		// an empty list.
		prepareListData();
		
		mDslvTripPlan = (DragSortListView) this.findViewById(R.id.dslvTripPlan);
		// The list view must be found before the empty view can be attached to it.
		setDslvEmptyView();
		
		mSectionAdapter = new SectionAdapter(RecommendTrip.this, mItemList);
		
		// enable drag and remove function
		mDslvTripPlan.setDropListener(mSectionAdapter);
		mDslvTripPlan.setRemoveListener(mSectionAdapter);
		
		// set adapter
		mDslvTripPlan.setAdapter(mSectionAdapter);
		
		// enable drag and remove controller
		mSectionController = new SectionController(mDslvTripPlan, mSectionAdapter);
		// The controller is both the float view manager and the touch listener, so drag start and
		// float placement use the same settings.
		mDslvTripPlan.setFloatViewManager(mSectionController);
		mDslvTripPlan.setOnTouchListener(mSectionController);

		// Must run before switchTripPlan, because showTripPlan writes the plan name into the title
		// view found here.
		initLayout();
		
		System.out.println("getLastTripIndex: " + getLastTripIndex());
		
		mTripTextView = (TextView)findViewById(R.id.textHint);
		// getLastTripIndex also loads mSharedPreferences, which saveLastIndex inside
		// switchTripPlan needs; without a saved plan the hint is shown instead of a list.
		if (getLastTripIndex() == -1) {
			mTripTextView.setVisibility(View.VISIBLE);
		} else {
			mTripTextView.setVisibility(View.GONE);
			switchTripPlan(getLastTripIndex());
		}
		// Tapping the hint opens the map screen for a result; onActivityResult then reloads plans
		// and shows the first.
		mTripTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mapIntent = new Intent(RecommendTrip.this, ZndlMainActivity.class);
				RecommendTrip.this.startActivityForResult(mapIntent, 1);
			}
		});
		
		mProgressDialog = ProgressDialog.show(this, "", "加载中...");
	}
	
	/**
	 * Hands the id to TripPlanDataHelper; the ready listener set in onCreate handles the plan id
	 * it reports.
	 */
	private void getTripById(String id) {
		mTripPlanDataHelper.getTripById(id);
	}
	
	/**
	 * Maps the stored plan id to its position in mTripPlanNameList, giving -1 when nothing was
	 * stored or that plan is no longer in the list.
	 */
	private int getLastTripIndex() {
		// Loading the preferences here is what sets mSharedPreferences for saveLastIndex.
		mSharedPreferences =
			getSharedPreferences(SP_TRIP, Context.MODE_PRIVATE);
		int id = mSharedPreferences.getInt(SP_LAST_SHOWED_TRIP_ID, -1);
		int index = -1;
		for(int i = 0; i< mTripPlanNameList.size(); i++) {
			if (id == (Integer)mTripPlanNameList.get(i).get("planid")) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private void initWebClient() {
		mWebView = (WebView)findViewById(R.id.web_view);
		WebChromeClient webChromClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressDialog.setProgress(newProgress);
				if (newProgress == 100) {
					mProgressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		// Pages from the route or tip origin stay in the WebView; any other URL goes to an
		// external viewer, and if none can handle it the error is printed and nothing loads.
		class MyWebViewClient extends WebViewClient {
			   @Override
			   public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    if (isAppPageUrl(url)) {
			    	return false;
			    }
			    try {
			    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			    } catch (ActivityNotFoundException e) {
			    	e.printStackTrace();
			    }
			    // Returning true stops the WebView from loading the URL itself after it has been
			    // handed off.
			    return true;
			   }
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(webChromClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Exposes JsInterface to page scripts under the name smartxjy; only its
		// @JavascriptInterface methods can be called from JavaScript.
		mWebView.addJavascriptInterface(new JsInterface(), "smartxjy");
	}
	
	/**
	 * True when the URL shares scheme, host and port with either ROUTE_URL or TIP_URL; the path
	 * does not matter.
	 */
	private boolean isAppPageUrl(String url) {
		Uri target = Uri.parse(url);
		return isSameOrigin(target, Uri.parse(Constants.ROUTE_URL))
				|| isSameOrigin(target, Uri.parse(Constants.TIP_URL));
	}
	
	/**
	 * Host and scheme compare without case, but ports must match as parsed: a URL with no port
	 * gives -1, so a host with and without an explicit :80 do not match.
	 */
	private boolean isSameOrigin(Uri target, Uri page) {
		String host = target.getHost();
		String scheme = target.getScheme();
		// A URL without a host or scheme, such as a relative or opaque one, never counts as
		// same-origin.
		return host != null && scheme != null
				&& host.equalsIgnoreCase(page.getHost())
				&& scheme.equalsIgnoreCase(page.getScheme())
				&& target.getPort() == page.getPort();
	}
	
	private void initDb() {
		mDb = ZndlDbOpenHelper.getInstance().getWritableDatabase();
		mTripPlanDao = new TripPlanDao(mDb);
	}
	
	/**
	 * Adds a full-size text view holding a single space to the activity's content and sets it as
	 * the list's empty view, so an empty plan shows blank space.
	 */
	private void setDslvEmptyView() {
        TextView textViewEmpty = new TextView(this);
        textViewEmpty.setGravity(Gravity.CENTER);
        textViewEmpty.setText(" ");
        textViewEmpty.setTextSize(20);
        textViewEmpty.setTextColor(Color.parseColor("#b4b4b5"));
        
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(textViewEmpty, params);
        
        mDslvTripPlan.setEmptyView(textViewEmpty);
	}
	
	/**
	 * Runs while no plan is selected, so mItemList starts empty.
	 */
	private void prepareListData() {
		mTripPlanNameList = getTripPlanNameList();
		mItemList = getListData();
	}
	
	/**
	 * Loads the plan at position index into the title and the current date and item lists, then
	 * rebuilds the rows; a negative index or an empty plan list clears everything and resets the
	 * title instead.
	 */
	private void showTripPlan(int index) {
		// An index at or past the list size is not checked here and fails in get.
		if (mTripPlanNameList == null || mTripPlanNameList.isEmpty() || index < 0) {
			mCurrTripPlanId = -1;
			mCurrTripPlanName = "";
			if (mCurrTripPlanDateList != null) {
				mCurrTripPlanDateList.clear();
			}
			if (mCurrTripPlanItemList != null) {
				mCurrTripPlanItemList.clear();
			}

			resetTitleBar();
		} else {
			mCurrTripPlanId = (Integer) mTripPlanNameList.get(index).get("planid");
			mCurrTripPlanName = (String) mTripPlanNameList.get(index).get("planname");

			mTextTitleTripPlan.setText(mCurrTripPlanName);
			setEditButtonStatus(LIST_MODE_NORMAL);

			mCurrTripPlanDateList = getTripPlanDateList(String.valueOf(mCurrTripPlanId));
			mCurrTripPlanItemList = getTripPlanItemList(String.valueOf(mCurrTripPlanId));
		}
		
		// Rows are rebuilt on both branches, so a cleared plan ends with an empty list and the
		// empty view shows.
		mItemList = getListData();
		mSectionAdapter.setItemList(mItemList);
		mSectionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the plan and saves its id, not the position; after a clear the saved value is -1.
	 */
	private void switchTripPlan(int index) {
		showTripPlan(index);
		
		//Use SharePreference to save current Trip's id 
		saveLastIndex(mCurrTripPlanId);
	}
	
	/**
	 * commit writes synchronously before returning, so the saved id is on disk before the next
	 * step.
	 */
	private void saveLastIndex(int index) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(SP_LAST_SHOWED_TRIP_ID, index);
		editor.commit();
	}
	
	/**
	 * Same as showTripPlan but without the negative-index check, and it clears the date and item
	 * lists without checking them for null.
	 */
	private void refreshTripPlan(int index) {
		if (mTripPlanNameList == null || mTripPlanNameList.isEmpty()) {
			mCurrTripPlanId = -1;
			mCurrTripPlanName = "";
			mCurrTripPlanDateList.clear();
			mCurrTripPlanItemList.clear();
			
			resetTitleBar();
		} else {
			mCurrTripPlanId = (Integer) mTripPlanNameList.get(index).get("planid");
			mCurrTripPlanName = (String) mTripPlanNameList.get(index).get("planname");

			mTextTitleTripPlan.setText(mCurrTripPlanName);
			setEditButtonStatus(LIST_MODE_NORMAL);

			mCurrTripPlanDateList = getTripPlanDateList(String.valueOf(mCurrTripPlanId));
			mCurrTripPlanItemList = getTripPlanItemList(String.valueOf(mCurrTripPlanId));
		}
		
		mItemList = getListData();
		mSectionAdapter.setItemList(mItemList);
		mSectionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads all plans into planid and planname maps; an exception stops reading and returns what
	 * was read so far, and the cursor is closed in every case.
	 */
	private ArrayList<Map<String, Object>> getTripPlanNameList() {
        Cursor cur = null;
        ArrayList<Map<String, Object>> tripPlanNameList = new ArrayList<Map<String, Object>>();
        
        try {
 
            cur = mTripPlanDao.queryAllTripPlanNames();
            while (cur.moveToNext()) {
            	Map<String, Object> item = new HashMap<String, Object>();
            	item.put("planid", cur.getInt(cur.getColumnIndex("_id")));
            	item.put("planname", cur.getString(cur.getColumnIndex("trip_plan_name")));
            	tripPlanNameList.add(item);
            }
            
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
        	DbUtils.closeCursorQuietly(cur);
        }
        
        return tripPlanNameList;
	}
	
	/**
	 * Reads the dates of one plan; as with the name list, a failure leaves a partial list and the
	 * cursor is always closed.
	 */
	private ArrayList<Map<String, Object>> getTripPlanDateList(String tripPlanId) {
        Cursor cur = null;
        ArrayList<Map<String, Object>> tripPlanDateList = new ArrayList<Map<String, Object>>();
        
        try {

            cur = mTripPlanDao.queryTripPlanDatesById(tripPlanId);
            while (cur.moveToNext()) {
            	Map<String, Object> item = new HashMap<String, Object>();
            	item.put("planid", cur.getInt(cur.getColumnIndex("trip_plan_id")));
            	item.put("plandate", cur.getString(cur.getColumnIndex("trip_plan_date")));
            	tripPlanDateList.add(item);
            }  
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
        	DbUtils.closeCursorQuietly(cur);
        }
        
        return tripPlanDateList;
	}
	
	/**
	 * Builds one ZndlTripPlan per item row of the plan, copying each column into the matching
	 * field, and stores it with the item's _id as itemid.
	 */
	private ArrayList<Map<String, Object>> getTripPlanItemList(String tripPlanId) {
        Cursor cur = null;
        ArrayList<Map<String, Object>> tripPlanList = new ArrayList<Map<String, Object>>();
        
        try {

            cur = mTripPlanDao.queryTripPlanItemsById(tripPlanId);
            while (cur.moveToNext()) {
            	Map<String, Object> item = new HashMap<String, Object>();
            	item.put("itemid", cur.getInt(cur.getColumnIndex("_id")));
            	System.out.println("TripPlanId:_id");
            	ZndlTripPlan zndlTripPlan = new ZndlTripPlan();
            	
            	zndlTripPlan.date = cur.getString(cur.getColumnIndex("trip_plan_date"));
            	zndlTripPlan.spotName = cur.getString(cur.getColumnIndex("spot_name"));
				zndlTripPlan.latitude = cur.getDouble(cur.getColumnIndex("spot_latitude"));
				zndlTripPlan.longitude = cur.getDouble(cur.getColumnIndex("spot_longitude"));
				zndlTripPlan.priority = cur.getInt(cur.getColumnIndex("priority"));
				zndlTripPlan.minutes = cur.getString(cur.getColumnIndex("minutes"));
				zndlTripPlan.startTime = cur.getString(cur.getColumnIndex("start_time"));
				zndlTripPlan.radius = cur.getInt(cur.getColumnIndex("radius"));
				zndlTripPlan.content = cur.getString(cur.getColumnIndex("content"));
				zndlTripPlan.spotTitle = cur.getString(cur.getColumnIndex("spot_title"));
				
				item.put("tripplan", zndlTripPlan);
            	tripPlanList.add(item);
            }

            
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
        	DbUtils.closeCursorQuietly(cur);
        }
        
        return tripPlanList;
	}
	
	/**
	 * Finds the title and arrow views and wires the show-all button; called in onCreate before any
	 * plan is loaded, so the title text is normally left as the layout gives it.
	 */
	private void initLayout() {

		mTextTitleTripPlan = (TextView) findViewById(R.id.textTitleTripPlan);
		if (StringUtils.isNotBlank(mCurrTripPlanName)) {
			mTextTitleTripPlan.setText(mCurrTripPlanName);
		}
		mImgViewTitleUpOrDown = (ImageView) findViewById(R.id.imgViewTitleUpOrDown);
		
		mBtnShowAllInMap = (Button) this.findViewById(R.id.btnShowAllInMap);
		// Uses the same flag test as the header map button, but always sends the current plan id
		// and no date.
		mBtnShowAllInMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				int flag = intent.getIntExtra("flag", 0);
				if (flag == 1) {
					Intent i = new Intent(RecommendTrip.this, ZndlMainActivity.class);
					i.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, String.valueOf(mCurrTripPlanId));
					i.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
					RecommendTrip.this.startActivity(i);
				} else {
					intent.putExtra(Activities.ACTIVITY_INTERACTION_PARA_PLAN_ID, String.valueOf(mCurrTripPlanId));
					intent.putExtra(Activities.ACTIVITY_INTERACTION_CMD, Activities.ACTIVITY_INTERACTION_COMMAND_SHOW_TRIP);
	    			RecommendTrip.this.setResult(1, intent);
	    			RecommendTrip.this.finish();
				}
			}
			
		});
	}
    
	/**
	 * Only the two known modes are stored; any other value leaves mListMode as it was.
	 */
	private void setEditButtonStatus(int listMode) {
		
		if (listMode == LIST_MODE_NORMAL) {
			
			mListMode = LIST_MODE_NORMAL;
			
		} else if (listMode == LIST_MODE_EDIT) {
			
			mListMode = LIST_MODE_EDIT;
		}
	}
	
	/**
	 * Shown when no plan is selected.
	 */
	private void resetTitleBar() {
		mTextTitleTripPlan.setText(DEFAULT_TITLE);
		setEditButtonStatus(LIST_MODE_NORMAL);
	}

	/**
	 * Flattens the current plan into rows: for each date in order, one header row, then every item
	 * whose date equals it, in item list order.
	 */
	private ArrayList<Map<String, Object>> getListData() {
		
		ArrayList<Map<String, Object>> itemList;
		
		// When items are loaded, the date list is expected to be loaded too, as showTripPlan sets
		// both together.
		if (mCurrTripPlanItemList == null) {
			itemList = new ArrayList<Map<String, Object>>();
		} else {

			itemList = new ArrayList<Map<String, Object>>();

			for (int i = 0; i < mCurrTripPlanDateList.size(); i++) {
	
				// The planid is turned into a String here, so row maps hold a String while the
				// date list holds an Integer.
				String planId = String.valueOf(mCurrTripPlanDateList.get(i).get("planid"));
				String planDate = (String) mCurrTripPlanDateList.get(i).get("plandate");
	
				Map<String, Object> map1 = new HashMap<String, Object>();
	
				map1.put("planid", planId);
				map1.put("plandate", planDate);
				map1.put("isdiv", true);
				map1.put("editmode", false);
				itemList.add(map1);
	
				// Example: dates [D1, D2] with items a (D2) and b (D1) give [D1 header, b, D2
				// header, a]; an item whose date has no date record appears in no section.
				for (Map<String, Object> planItemMap : mCurrTripPlanItemList) {
	
					int itemId = (Integer) planItemMap.get("itemid");
					ZndlTripPlan tripPlan = (ZndlTripPlan) planItemMap.get("tripplan");
					
					// Each item row gets the same ZndlTripPlan object as mCurrTripPlanItemList, so
					// changes through a row reach that list too.
					if (tripPlan.date.equals(planDate)) {
						
						Map<String, Object> map2 = new HashMap<String, Object>();
						
						map2.put("planid", planId);
						map2.put("plandate", tripPlan.date);
						map2.put("tripplan", tripPlan);
						map2.put("isdiv", false);
						map2.put("editmode", false);
						map2.put("itemid", itemId);
						itemList.add(map2);
					}
				}
			}
		}
		
		return itemList;
	}
	
	/**
	 * Runs for any request or result code: reloads plan names and shows the first plan, or clears
	 * the list when there is none.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTripTextView.setVisibility(View.GONE);
		mTripPlanNameList = getTripPlanNameList();
		int index = -1;
		// The loop exits on its first pass, leaving index 0 when at least one plan exists and -1
		// otherwise.
		for(int i = 0;i < mTripPlanNameList.size(); i++) {
			index = i;
			break;
		}
		switchTripPlan(index);
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Called only the first time a given id is shown, unless removeDialog drops it; an unknown id
	 * returns null.
	 */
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
	 * Menu with only the option to create a new plan.
	 */
	private Dialog createTripPlanBriefOperDiag() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final String[] items = {"创建新的游程计划"};
		
		// The title is read once when the dialog is built, so a kept dialog keeps the plan name it
		// was built with.
		builder.setTitle(mTextTitleTripPlan.getText());
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				//Create a trip plan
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
	 * Plan menu; the which value is the position in items, so the order of the array and of the
	 * cases must stay in step.
	 */
	private Dialog createTripPlanFullOperDiag() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final String[] items = 
			{"添加新的游程日期", 
			"删除当前游程计划",
			"创建新的游程计划", 
			"查看其它游程计划" 
		};
		
		builder.setTitle(mTextTitleTripPlan.getText());
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Add trip plan date
				case 0:
					showDialog(DIALOG_ADD_TRIP_PLAN_DATE);
					break;
				// Delete current trip plan
				case 1:
					showDialog(DIALOG_CONFIRM_DELETE_TRIP_PLAN);
					break;
				// Create a trip plan
				case 2:
					showDialog(DIALOG_ADD_TRIP_PLAN_NAME);
					break;
				// Choose other trip plan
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
	 * Date picker that starts at today and adds the picked date to the current plan.
	 */
	private Dialog createSelectDateDialog() {
		
		final Calendar calendar = Calendar.getInstance();
		
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				
				// DatePicker months start at 0, so 1 is added for display; fields are not
				// zero-padded.
				String dateStr = String.format("%d年%d月%d日", year, monthOfYear + 1, dayOfMonth);
				try {
					// A failed insert is printed and ignored, and the list is still rebuilt from
					// whatever the database holds.
					mTripPlanDao.addTripPlanDate(String.valueOf(mCurrTripPlanId), dateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Only the date list is reloaded; items do not change, and the new date appears as
				// a header with no items.
				mCurrTripPlanDateList = getTripPlanDateList(String.valueOf(mCurrTripPlanId));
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
		
		Dialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		dialog.setTitle("选择新的游程日期");
		
		return dialog;
	}
	
	/**
	 * Time picker for one item; args must carry the item's itemid and its ZndlTripPlan with a
	 * startTime in hour:minute form.
	 */
	private Dialog createSetTripPlanTimeDialog(Bundle args) {

		final int itemId = args.getInt("itemid");
		final ZndlTripPlan tripPlan = (ZndlTripPlan) args.getSerializable("tripplan");
		
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				
				// Minutes are padded and hours are not: hour 9 and minute 5 become 9:05.
				String timeStr = String.format("%d:%02d", hourOfDay, minute);
				tripPlan.startTime = timeStr;

				mTripPlanDao.updateTripPlanItemById(itemId, tripPlan);

				// Items are reloaded from the database after the update, so the list shows the
				// stored time rather than the edited object.
				mCurrTripPlanItemList = getTripPlanItemList(String.valueOf(mCurrTripPlanId));
				mItemList = getListData();
				
				mSectionAdapter.setItemList(mItemList);
				mSectionAdapter.notifyDataSetChanged();
				
			}
		};

		String startTime = tripPlan.startTime;

		// The picker starts from the stored time: 9:05 splits into hour 9 and minute 5; a
		// startTime without a colon or with non-numeric parts throws here. The true argument
		// selects 24-hour mode.
		Dialog dialog = new TimePickerDialog(this, timeListener,
			Integer.valueOf(startTime.split(":")[0]),
			Integer.valueOf(startTime.split(":")[1]), true);
		
		dialog.setTitle("更改游程时间");
		
		return dialog;
	}
	
	/**
	 * Dialog that creates a plan from the typed name; it is not removed between uses, so the text
	 * box is emptied on each close.
	 */
	private Dialog createAddTripPlanDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("创建游程计划");
		
		final EditText editText = new EditText(this);
		editText.setHint("计划名称");
		builder.setView(editText);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String planName = editText.getText().toString();
				// Blank or whitespace-only names are not saved, only reported with a toast.
				if ( StringUtils.isNotBlank(planName)) {
					mTripPlanDao.addTripPlanName(planName);
					Toast.makeText(RecommendTrip.this, "创建游程计划成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RecommendTrip.this, "计划名称不能为空", Toast.LENGTH_SHORT).show();
				}
				
				mTripPlanNameList = getTripPlanNameList();
				// Runs whether or not a plan was added, so the last plan in the reloaded list is
				// shown; with no plans the index is -1 and the list is cleared.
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
	 * Plan chooser; the names are read once when the dialog is built, while the tapped position is
	 * applied to mTripPlanNameList as it stands at click time.
	 */
	private Dialog createTripPlanListDialog() {
		
		String[] planNames = new String[mTripPlanNameList.size()];
		for (int i = 0; i < mTripPlanNameList.size(); i++) {
			planNames[i] = (String) mTripPlanNameList.get(i).get("planname");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择一个游程计划");
		
		// A tap switches to that position, saves it as the last plan and hides the hint.
		builder.setItems(planNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switchTripPlan(which);
				dialog.dismiss();
				mTripTextView.setVisibility(View.GONE);
			}
		});
		
		return builder.create();
	}
	
	/**
	 * Confirms deleting one date of a plan; args must carry planid and plandate.
	 */
	private Dialog createConfirmDeleteDateDialog(Bundle args) {
		
		final String planId = args.getString("planid");
		final String planDate = args.getString("plandate");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除游程");
		builder.setMessage(String.format("确认删除%s的所有游程？", planDate));
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Deletes the date in the database, then takes out every adapter row with that
				// date, header and items alike.
				mTripPlanDao.deleteTripPlanDateByIdAndDate(planId, planDate);

				ArrayList<Map<String, Object>> itemList = mSectionAdapter.getItemList();
				// An Iterator is used so rows can be removed during the loop without skipping or
				// failing.
				Iterator<Map<String, Object>> listIter = itemList.iterator();
				
				while (listIter.hasNext()) {
					if (((String) listIter.next().get("plandate")).equals(planDate)) {
						listIter.remove();
					}
				}
				
				mSectionAdapter.notifyDataSetChanged();
				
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
	
	/**
	 * Confirms deleting the current plan, which is matched by its name.
	 */
	private Dialog createConfirmDeleteTripPlanDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除游程计划");
		builder.setMessage("您将删除当前的游程计划，继续？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				//delete records in DB, refresh list
				try {
					// A failure is printed and ignored, and the plan list is reloaded anyway.
					mTripPlanDao.deleteTripPlanByName(mCurrTripPlanName);
					Toast.makeText(RecommendTrip.this, "删除游程计划成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mTripPlanNameList = getTripPlanNameList();
				mTripTextView.setVisibility(View.GONE);
				// Position 0 shows the first remaining plan; with none left, showTripPlan takes
				// its empty branch and the saved id becomes -1.
				switchTripPlan(0);
				// After that save, -1 comes back only when no plan remains, so the hint reappears
				// only then.
				if (getLastTripIndex() == -1) {
					mTripTextView.setVisibility(View.VISIBLE);
				}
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
	
	/**
	 * Ends a transaction still open on the shared database so it is not left pending when the
	 * screen closes.
	 */
	@Override
	protected void onDestroy() {
		
		if (mDb.inTransaction()) mDb.endTransaction();
		
		super.onDestroy();
	}
	
	// init tab host
	private void initTabs() {
		// Builds three tabs; tip and recommend both show the web view and differ only in the URL
		// they load.
		mTabHostLayout = (TabHost)findViewById(R.id.tab_host);
		mTabHostLayout.setup();
		
		mTabHostLayout.addTab(mTabHostLayout.newTabSpec(TAB_TAG_TIP)
				.setContent(R.id.web)
				.setIndicator(getWidgetView(getResources().getString(R.string.trip_tip),
	                        null, getResources().getDrawable(R.drawable.tab_selector_tip), this)));
		mTabHostLayout.addTab(mTabHostLayout.newTabSpec(TAB_TAG_RECOMMAND)
				.setContent(R.id.web)
				.setIndicator(getWidgetView(getResources().getString(R.string.recommand_trip),
	                        null, getResources().getDrawable(R.drawable.tab_selector_recommand), this)));
		mTabHostLayout.addTab(mTabHostLayout.newTabSpec(TAB_TAG_TRIP)
				.setContent(R.id.mytrip)
				.setIndicator(getWidgetView(
						getResources().getString(R.string.my_trip), 
						null, 
						getResources().getDrawable(R.drawable.tab_selector_mytrip), 
	                        this)));
		// The trip tab is selected before the listener is attached, so this first selection loads
		// no page.
		mTabHostLayout.setCurrentTabByTag(TAB_TAG_TRIP);
		mTabHostLayout.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				System.out.println("Trip id:"+ tabId);
				// Selecting the trip tab loads nothing; the other two tabs load their own URL on
				// every selection.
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
	
	//Load url
	private void loadUrl(String url) {
		// Loads into the view set up by initWebClient, which must run first.
		mWebView.loadUrl(url);
	}

	/**
	 * Inflates a tab indicator with the given background drawable; a null icon or title hides that
	 * part instead of leaving it empty.
	 */
	private View getWidgetView(String title, Bitmap icon, Drawable drawable, Context context) { 
        LayoutInflater layoutinflater = LayoutInflater.from(context); 
        LinearLayout v = (LinearLayout) layoutinflater.inflate(
                        R.layout.simple_tabwidget_indicator, null); 
        v.setBackgroundDrawable(drawable);
        ImageView imageView = (ImageView)v.findViewById(R.id.image);
        if (icon == null) {
        	imageView.setVisibility(View.GONE);
        } else {
        	imageView.setImageBitmap(icon);
        }
        TextView tv = (TextView) v.findViewById(R.id.text); 
        if (title != null) {
        	tv.setText(title); 
        } else {
        	tv.setVisibility(View.GONE);
        }
        return v; 
	}
	
    /**
     * Whether the routing is displayed on the current Activity.
     */
    public boolean isRouteDisplayed() {
        return true;
    }
    
    /**
     * Methods a page script can call through the smartxjy name; WebView runs them off the main
     * thread.
     */
    public class JsInterface {

    	@JavascriptInterface
    	public void call(String number) {
    		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
    		Intent intent = new Intent(Intent.ACTION_DIAL, 
    				Uri.parse("tel:" + number));
    		startActivity(intent);
    	}
    	
    	/*
    	 * Schedule list.
    	 */
    	@JavascriptInterface
    	public void showSchedule(String id) {
    		// The id is passed to the main-thread handler, since this method is not on the main
    		// thread and the views must not be changed here.
    		Message message = new Message();
        	message.what = Messages.MSG_SHOW_TRIP;
        	message.obj = id;
        	mMyHandler.sendMessage(message);
    	}
    }

}
