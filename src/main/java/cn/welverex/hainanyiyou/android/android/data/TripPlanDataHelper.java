/*
 * Runs a plan import on a background AsyncTask: for a trip id it downloads that trip's spot file
 * into a name-to-spot map, then downloads the trip's plan file and writes it through the shared
 * TripPlanDao, using the map for coordinates. When the task ends, the registered listener, if any,
 * gets the id on the main thread.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.os.AsyncTask;

import cn.welverex.hainanyiyou.android.util.Constants;

import java.util.Map;

public class TripPlanDataHelper {
	
	private TripPlanDao mTripPlanDao;
	private OnTripDataReadyListener mClientListener;
	
	public TripPlanDataHelper(TripPlanDao tripPlanDao) {
		mTripPlanDao = tripPlanDao;
	}
	
	public void setOnTripDataReadyListener(OnTripDataReadyListener listener) {
		mClientListener = listener;
	}
	
	public void getTripById(String id) {
		new GetTripByIdTask().execute(id);
	}
	
	private class GetTripByIdTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			
			// 下载当前路程对应的景点数据
			TripPoiDataHelper tripPoiDataHelper = new TripPoiDataHelper(Constants.TRIP_DATA_BASE_URL + id
					+ Constants.TRIP_SPOT_FILE_POSTFIX + ".xml");
			Map<String, ZndlSpot> spotMap = tripPoiDataHelper.getData();
			
			// 下载当前id对应的行程数据
			TripPlanItemDataHelper tripPlanItemDataHelper = new TripPlanItemDataHelper(Constants.TRIP_DATA_BASE_URL + id
					+ ".xml", mTripPlanDao, spotMap);
			// The boolean result is dropped, so the listener hears the id even when the import
			// failed.
			tripPlanItemDataHelper.getData();
			return id;
		}
		
		@Override
		protected void onPostExecute(String id) {
			if (mClientListener != null) {
				mClientListener.onTripDataReady(id);
			}
		}
		
	}
	
	public static abstract class OnTripDataReadyListener {
		public abstract void onTripDataReady(String tripId);
	}
}
