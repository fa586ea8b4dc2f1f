/*
 * Shows point-of-interest search results from the launching intent and switches one container
 * between a list fragment and a map fragment. It also lets a spot be added to a stored trip plan
 * through a chain of dialogs: pick an existing plan, or create one by name, then choose a date and
 * time. The same Bundle passed to showDialog is handed along the chain and gathers "planid" and
 * "planname" on the way. The last step writes the plan name, date and item in one transaction on
 * the shared writable database.
 */
package cn.welverex.hainanyiyou.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripPlan;
import cn.welverex.hainanyiyou.android.db.DbUtils;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;

import java.util.Calendar;

/**
 * 搜索结果显示页。
 */
public class ZndlPoiResultActivity extends FragmentActivity {

	private final String TAG = "ZndlPoiResultActivity";

	private SQLiteDatabase mDb;
	/**
	 * Built on the same mDb handle on which createDateAndTimeDialog begins and ends the
	 * transaction that wraps this DAO's writes.
	 */
	private TripPlanDao mTripPlanDao;

	private Button mBtnShowMode;
	private LinearLayout layoutSearch;

	private static final int LIST_MODE = 0;
	private static final int MAP_MODE = 1;
	/**
	 * Starts as LIST_MODE to match the list fragment placed in onCreate, and flips on each press
	 * of the mode button.
	 */
	private int currShowMode = LIST_MODE;

	// dialog
	public static final int DIALOG_CREATE_TRIP_PLAN = 0;
	public static final int DIALOG_TRIP_PLAN_LIST = 1;
	public static final int DIALOG_DATE_AND_TIME = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_result);

		// 初始化界面
		layoutSearch = (LinearLayout)findViewById(R.id.layout_search);
		// The search bar shows only when the intent carries "isSearch" as true; a missing extra
		// defaults to false and hides it.
		if (getIntent().getBooleanExtra("isSearch", false)) {
			layoutSearch.setVisibility(View.VISIBLE);
		} else {
			layoutSearch.setVisibility(View.GONE);
		}
		initDb();
		setupLayout();
		// A fragment is attached only when a "poilist" extra exists. Without one the container
		// stays empty until the mode button is pressed. Missing coordinates default to 0.0.
		if (getIntent().getSerializableExtra("poilist") != null) {
			Fragment leftFrag = new ZndlPoiListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("poilist", getIntent().getSerializableExtra("poilist"));
			bundle.putDouble("mylatitude", getIntent().getDoubleExtra("mylatitude", 0.0));
			bundle.putDouble("mylongitude", getIntent().getDoubleExtra("mylongitude", 0.0));
			leftFrag.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.layoutPoiResult, leftFrag).commit();
		}
	}

	private void initDb() {
		// Uses the helper's shared instance, so every DAO call in this activity goes through this
		// one writable handle.
		mDb = ZndlDbOpenHelper.getInstance().getWritableDatabase();
		mTripPlanDao = new TripPlanDao(mDb);
	}

	private void setupLayout() {
		// 返回
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 列表/地图切换
		mBtnShowMode = (Button) findViewById(R.id.btnTitleShowMode);
		mBtnShowMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newFragment;
				// The button text names the mode the next press switches to, so in map mode it
				// reads "列表". Each press builds a new fragment from the intent extras, so no
				// fragment state carries over between switches.
				if (currShowMode == LIST_MODE) {
					// change to map
					newFragment = new ZndlPoiMapFragment();
					currShowMode = MAP_MODE;
					mBtnShowMode.setText("列表");
				} else {
					// change to list
					newFragment = new ZndlPoiListFragment();
					currShowMode = LIST_MODE;
					mBtnShowMode.setText("地图");
				}
				Bundle args = new Bundle();
				args.putSerializable("poilist", getIntent().getSerializableExtra("poilist"));
				args.putDouble("mylatitude", getIntent().getDoubleExtra("mylatitude", 0.0));
				args.putDouble("mylongitude", getIntent().getDoubleExtra("mylongitude", 0.0));
				newFragment.setArguments(args);
				getSupportFragmentManager().beginTransaction().replace(R.id.layoutPoiResult, newFragment).commit();
			}
		});
	}

	/**
	 * The activity caches the dialog it builds for each id. The listeners capture the Bundle given
	 * at creation, so each dialog is removed after use to make the next showDialog rebuild it with
	 * the current bundle. An unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CREATE_TRIP_PLAN:
			dialog = createAddTripPlanDialog(bundle);
			break;
		case DIALOG_TRIP_PLAN_LIST:
			dialog = createTripPlanListDialog(bundle);
			break;
		case DIALOG_DATE_AND_TIME:
			dialog = createDateAndTimeDialog(bundle);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	// 新建游程计划的设置名称对话框
	private Dialog createAddTripPlanDialog(final Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("创建游程计划");

		final EditText editText = new EditText(this);
		editText.setHint("计划名称");

		builder.setView(editText);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 添加游程计划
				String tripPlanName = editText.getText().toString();
				// An empty name shows a toast and ends the chain, but a name made only of spaces
				// is accepted.
				if (!tripPlanName.equals("")) {
					// No "planid" is stored on this path, so the date dialog reads -1 and looks
					// the id up by name after inserting the plan.
					bundle.putString("planname", tripPlanName);
					showDialog(DIALOG_DATE_AND_TIME, bundle);
				} else {
					Toast.makeText(getApplication(), "计划名称不能为空", Toast.LENGTH_SHORT).show();
				}
				// Clears the field and removes the dialog so that the next opening starts blank
				// and is rebuilt with the new bundle.
				editText.setText("");
				removeDialog(DIALOG_CREATE_TRIP_PLAN);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editText.setText("");
				removeDialog(DIALOG_CREATE_TRIP_PLAN);
			}
		});

		return builder.create();
	}

	// 选择游程计划对话框
	private Dialog createTripPlanListDialog(final Bundle bundle) {
		// If the query returns null or throws, both arrays stay null and are passed to setItems as
		// null. The exception is only logged.
		int[] planIDsTemp = null;
		String[] planNamesTemp = null;
		Cursor cursor = null;
		try {
			cursor = mTripPlanDao.queryAllTripPlanNames();
			if (cursor != null) {
				// Parallel arrays indexed by cursor row, so the tapped index maps back to its id.
				// For example, rows (_id 3, "A") and (_id 7, "B") give planid 7 when the second
				// item is tapped.
				planIDsTemp = new int[cursor.getCount()];
				planNamesTemp = new String[cursor.getCount()];
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					planNamesTemp[i] = cursor.getString(cursor.getColumnIndex("trip_plan_name"));

					planIDsTemp[i] = cursor.getInt(cursor.getColumnIndex("_id"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// Runs whether reading succeeded or failed, so the cursor is closed on every path.
			DbUtils.closeCursorQuietly(cursor);
		}
		final int[] planIDs = planIDsTemp;
		final String[] planNames = planNamesTemp;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择一个游程计划");

		// Used as the dialog's custom view. It switches to the create-plan dialog and carries the
		// same bundle along.
		Button btn = new Button(this);
		btn.setText("或者 创建新的游程计划");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CREATE_TRIP_PLAN, bundle);
				removeDialog(DIALOG_TRIP_PLAN_LIST);
			}
		});

		builder.setView(btn);

		builder.setItems(planNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String planName = planNames[which];
				int planId = planIDs[which];
				// Choosing an existing plan stores its id, so the date dialog skips the lookup by
				// name.
				bundle.putInt("planid", planId);
				bundle.putString("planname", planName);
				showDialog(DIALOG_DATE_AND_TIME, bundle);
				removeDialog(DIALOG_TRIP_PLAN_LIST);
			}
		});

		return builder.create();
	}

	private Dialog createDateAndTimeDialog(final Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择游程日期和时间");
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_date_time, null);
		builder.setView(view);

		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
		// Only the hour is preset to the current hour. The minute and the date keep the pickers'
		// own initial values.
		timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A value of -1 marks a plan that was just named in the create dialog and has no
				// id yet.
				int planId = bundle.getInt("planid", -1);
				String planName = bundle.getString("planname");
				// DatePicker months count from 0, hence the +1. A picker month of 2 and day 5 end
				// the text in "3月5日". The time format pads only minutes, so 9 and 5 give "9:05".
				String tripPlanDate = String.format("%d年%d月%d日", datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth());
				String tripPlanTime = String.format("%d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				// Plan name, date and item are committed together. Any exception skips
				// setTransactionSuccessful, so endTransaction rolls all three back.
				mDb.beginTransaction();
				try {
					// Name and date rows are inserted only when absent, so adding more spots to
					// the same plan and day reuses them.
					if (!mTripPlanDao.tripPlanNameExists(planName)) {
						mTripPlanDao.addTripPlanName(planName);
					}
					// 新建的计划没有id，按名称查询
					if (planId < 0) {
						// This lookup runs after the insert above and inside the same transaction,
						// so it finds the newly created plan.
						planId = mTripPlanDao.getTripPlanIdByName(planName);
					}
					if (!mTripPlanDao.tripPlanDateExists(String.valueOf(planId), tripPlanDate)) {
						mTripPlanDao.addTripPlanDate(String.valueOf(planId), tripPlanDate);
					}
					ZndlTripPlan tripPlanItem = new ZndlTripPlan();
					tripPlanItem.date = tripPlanDate;
					// Current time in whole seconds, so an item added later gets a value at least
					// as large.
					tripPlanItem.priority = (int) (System.currentTimeMillis() / 1000);
					// The SPOT_* values must already be in the bundle that opened the chain.
					// Missing keys yield 0 or null here.
					tripPlanItem.latitude = bundle.getDouble("SPOT_LATITUDE");
					tripPlanItem.longitude = bundle.getDouble("SPOT_LONGITUDE");
					tripPlanItem.spotName = bundle.getString("SPOT_NAME");
					tripPlanItem.minutes = bundle.getString("SPOT_MINUTES");
					tripPlanItem.startTime = tripPlanTime;
					tripPlanItem.radius = bundle.getInt("SPOT_RADIUS");
					mTripPlanDao.addTripPlanItem(planId, tripPlanItem);
					mDb.setTransactionSuccessful();
					Toast.makeText(getApplicationContext(), "游程添加成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "游程添加失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} finally {
					mDb.endTransaction();
				}
				// Closes the dialog after success or failure alike. The cached instance is
				// discarded later in onWindowFocusChanged.
				dialog.cancel();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		return builder.create();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When the window regains focus, for example after a dialog closes, all three cached
		// dialogs are dropped so none keeps a stale bundle. Each removal is caught separately so
		// that one failure does not stop the rest.
		if (hasFocus) {
			int[] types = { DIALOG_CREATE_TRIP_PLAN, DIALOG_TRIP_PLAN_LIST, DIALOG_DATE_AND_TIME };
			for (int type : types) {
				try {
					removeDialog(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void gophySearchNearby() {
	}
}
