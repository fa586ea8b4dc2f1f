/*
 * Runs on an AsyncTask background thread to download every trip plan. It first reads the trip
 * list, then for each trip reads its spot file. It then passes the spots with the given
 * TripPlanDao to TripPlanItemDataHelper. When the work ends, the client handler on the main thread
 * gets MSG_TRIP_READ_FINISH.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.welverex.hainanyiyou.android.Messages;
import cn.welverex.hainanyiyou.android.util.Constants;

import java.util.ArrayList;
import java.util.Map;

public class UpdateAllTripTask extends AsyncTask <TripPlanDao, Integer, Boolean> {
	
	private Handler mClientHandler;
	
	public UpdateAllTripTask (Handler handler) {
		mClientHandler = handler;
	}
	
	
	@Override
	protected Boolean doInBackground(TripPlanDao... params) {
		// execute must be given a TripPlanDao; with no argument, params[0] throws.
		TripPlanDao tripPlanDao = params[0];
		
		TripListDataHelper tlDataHelper = new TripListDataHelper(Constants.TRIP_DATA_BASE_URL + Constants.TRIP_LIST_FILE);
		ArrayList<Trip> trips = tlDataHelper.getAllData();
		if (trips != null) {
			for (Trip trip : trips) {
				// For trip id "12", the spot file is the base URL plus "12", then
				// TRIP_SPOT_FILE_POSTFIX, then ".xml". The plan file is the base URL plus
				// "12.xml".
				TripPoiDataHelper tpDataHelper = new TripPoiDataHelper(Constants.TRIP_DATA_BASE_URL + trip.id + Constants.TRIP_SPOT_FILE_POSTFIX + ".xml");
				Map<String, ZndlSpot> spots = tpDataHelper.getData();
				TripPlanItemDataHelper planItemDataHelper = 
						new TripPlanItemDataHelper(Constants.TRIP_DATA_BASE_URL + trip.id + ".xml", tripPlanDao, spots);
				planItemDataHelper.getData();
			}
		}
		
		// The result is true even when the list was null or a trip failed to load.
		return true;
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		// A null handler lets the task run without reporting completion.
		if (mClientHandler != null) {
			Message msg = new Message();
			// download of the trip plans finished
			msg.what = Messages.MSG_TRIP_READ_FINISH;
			msg.obj = result;
			mClientHandler.sendMessage(msg);
		}
    }	
}
