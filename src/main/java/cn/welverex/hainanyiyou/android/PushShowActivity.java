/*
 * Shows a list of sale entries loaded in the background and opens a promotion page for the tapped
 * entry. onCreate wires the views and the click listener, then starts an AsyncTask that reads
 * SaleData through SaleXmlDataHelper from Constants.XJY_PRODUCT_URL. On the main thread the task
 * then fills the list adapter, keeps the list for clicks and hides the progress bar.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.android.data.SaleData;
import cn.welverex.hainanyiyou.android.android.data.SaleXmlDataHelper;
import cn.welverex.hainanyiyou.android.util.Constants;

import java.util.ArrayList;

public class PushShowActivity extends Activity {
	
	private static String LOG_TAG = PushShowActivity.class.getSimpleName();
	
	private ListView mPushListView;
	private ArrayList<SaleData> mSaleDataList;
	private ProgressBar mProgressBar;
	private TextView mTitleView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_show_layout);
		mPushListView = (ListView)findViewById(R.id.push_list_view);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mTitleView = (TextView)findViewById(R.id.title_view);
		
		mPushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// mSaleDataList stays null until loading finishes, so taps before then do nothing;
				// afterwards the click position indexes the same list the adapter shows.
				if(mSaleDataList != null){
					SaleData saleData = mSaleDataList.get(position);
					
					Intent actIntent = new Intent("com.smart.xjy.command.OPEN_PROMOTION");
					
					// The page URL joins the product base, the server directory, the entry's
					// detail path and its id as a query parameter.
					actIntent.putExtra("url", Constants.XJY_PRODUCT_URL + Constants.SERVER_DIR + saleData.detailHref + "?id=" + saleData.id);
					startActivity(actIntent);
				}
				
			}
			
		});
		
		new AsyncTask<String , Integer , ArrayList<SaleData>>(){

			@Override
			protected ArrayList<SaleData> doInBackground(String... params) {
				SaleXmlDataHelper helper = new SaleXmlDataHelper(params[0]);
				return helper.getAllData();
			}
			
			@Override
			protected void onPostExecute(ArrayList<SaleData> result) {
				Log.d(LOG_TAG, "----get sale list() --- finished to read sale list...count = " + result.size());
				PushSaleListAdapter listAdapter = new PushSaleListAdapter(PushShowActivity.this);
				listAdapter.setData(result);
				mPushListView.setAdapter(listAdapter);		
				// Assigned together with the adapter so click positions and list rows refer to the
				// same data.
				mSaleDataList = result;
				mProgressBar.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
			
			
		}.execute(new String []{Constants.XJY_PRODUCT_URL});
	}

}
