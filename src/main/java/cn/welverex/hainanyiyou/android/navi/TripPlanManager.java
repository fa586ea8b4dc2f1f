/*
 * Collects a visit date and start time for a spot through a dialog, then saves it as an item of a
 * trip plan in the shared writable database. The constructor gets the database and DAO once.
 * addTripPlan builds a partial TripPlanInfo and passes it to showDateDialog. All database work
 * happens in the confirm listener, inside one transaction. A plan with no id falls back to the
 * plan stored under a fixed default name, which is added first if it does not yet exist.
 */
package cn.welverex.hainanyiyou.android.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.TripPlanInfo;
import cn.welverex.hainanyiyou.android.db.DbOpenHelper;
import cn.welverex.hainanyiyou.android.util.LogUtil;

import java.util.Calendar;

public class TripPlanManager {
	
	/**
	 * Name of the fallback plan that receives items whose TripPlanInfo has a negative plan id.
	 */
	private static final String DEFAULT_TRIP_PLAN_NAME = "my_trip_plan";
	private Activity mActivity;
	
	private TripPlanDao mTripPlanDao;
	private SQLiteDatabase mDb;
	
	private final static String TAG = TripPlanManager.class.getSimpleName();
	
	public TripPlanManager(Activity activity){
		this.mActivity = activity;
		initDBHelp();
	}
	
	private void initDBHelp() {
		DbOpenHelper dbHelp = DbOpenHelper.getInstance();
		mDb = dbHelp.getWritableDatabase();
		mTripPlanDao = new TripPlanDao(mDb);	
	}
	
	
	public void addTripPlan(String spotName, double latitude, double longitude){
		
		TripPlanInfo newPlan = new TripPlanInfo();
		newPlan.setSpotName(spotName);
		newPlan.setLatitude(latitude);
		newPlan.setLongitude(longitude);
		// This minutes value is copied unchanged onto the item that gets saved.
		newPlan.setMinutes(mActivity.getString(R.string.zshmyjy));
		showDateDialog(newPlan);
	}
	
	/**
	 * With a null argument no dialog is shown and nothing is saved.
	 */
	private void showDateDialog(final TripPlanInfo tripPlanInfo){
		if(tripPlanInfo != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			
			builder.setTitle(mActivity.getString(R.string.choose_time));
			LayoutInflater inflater = LayoutInflater.from(mActivity);       
	        View view = inflater.inflate(R.layout.dialog_date_time, null);
	        builder.setView(view);
			
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
			final TimePicker timePicker= (TimePicker) view.findViewById(R.id.timePicker);
			timePicker.setIs24HourView(DateFormat.is24HourFormat(mActivity));
			// Only the hour is preset to the current hour; the minute keeps the picker's default.
			timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			
			
			final String spotName = tripPlanInfo.getSpotName();
			LogUtil.v(TAG, "newPlan.spotName = " + spotName);
			
			builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// DatePicker months are zero-based, so a picker month of 0 is formatted as 1.
					String date = mActivity.getString(R.string.YMD_date_format, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
					int planId = tripPlanInfo.getPlanid();
					// The minute is zero-padded and the hour is not, so hour 9 and minute 5 give
					// "9:05".
					String startTime=String.format("%d:%02d",timePicker.getCurrentHour(),timePicker.getCurrentMinute());
					
					// The plan name, plan date and item inserts commit together; if
					// setTransactionSuccessful is not reached, endTransaction in finally rolls
					// them all back.
					mDb.beginTransaction();
					try {
						if (!mTripPlanDao.tripPlanNameExists(DEFAULT_TRIP_PLAN_NAME)) {
							mTripPlanDao.addTripPlanName(DEFAULT_TRIP_PLAN_NAME);
						}
						
						// A negative id means no plan was chosen, so the default plan's id is
						// looked up.
						if(planId < 0){
							planId = mTripPlanDao.getTripPlanIdByName(DEFAULT_TRIP_PLAN_NAME);
						}
						
						if (!mTripPlanDao.tripPlanDateExists(String.valueOf(planId),date)) {
							mTripPlanDao.addTripPlanDate(String.valueOf(planId),date);
						}
						
						// Seconds since the epoch, cast to int, so later additions get larger
						// priorities.
						int priority = (int) (System.currentTimeMillis() / 1000);
						
						TripPlanInfo newPlan = new TripPlanInfo();
						newPlan.setDate(date);
						newPlan.setPriority(priority);
						newPlan.setLatitude(tripPlanInfo.getLatitude());
						newPlan.setLongitude(tripPlanInfo.getLongitude());
						String spotTitle = tripPlanInfo.getSpotTitle();
						// An empty or null title falls back to the spot name.
						if(TextUtils.isEmpty(spotTitle)){
							newPlan.setSpotTitle(spotName);
						}else{
							newPlan.setSpotTitle(spotTitle);
						}
						newPlan.setSpotName(spotName);
						newPlan.setMinutes(tripPlanInfo.getMinutes());
						newPlan.setStartTime(startTime);
						newPlan.setRadius(tripPlanInfo.getRadius());

						mTripPlanDao.addTripPlanItem(planId, newPlan);
						
						mDb.setTransactionSuccessful();
						Toast.makeText(mActivity, mActivity.getString(R.string.add_trip_plan_seccuss), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						// Any exception shows the failure toast, and the transaction is rolled
						// back in finally.
						Toast.makeText(mActivity, mActivity.getString(R.string.add_trip_plan_fail), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} finally {
						mDb.endTransaction();
					}
					
					// The dialog closes whether the save succeeded or failed.
					dialog.cancel();
				}
			});
			builder.setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			builder.create().show();
		}
	}

	
}
