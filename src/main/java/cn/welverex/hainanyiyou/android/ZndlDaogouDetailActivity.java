/*
 * Reads an index (default 1) and a trip name from the intent. It maps "daogou_detail_" plus the
 * index through ResourceUtils.getDaogouDetailMap to a raw resource and parses that into one map
 * per day. prepareListData then flattens those days into a single list that mixes day header rows
 * (isdiv true) with plan rows (isdiv false). The adapter inflates a different layout for each
 * kind, and a header's map button sends that day's plan list to ZndlMainActivity.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.activitiy.ZndlMainActivity;
import cn.welverex.hainanyiyou.android.android.data.ZndlDaogouDetail;
import cn.welverex.hainanyiyou.android.util.ResourceUtils;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZndlDaogouDetailActivity extends Activity {
	public static ZndlDaogouDetailActivity instance = null;
	/**
	 * One map per day from the parser, holding "day" and "planlist".
	 */
	private List<Map<String, Object>> mDaogouDetailMapList = null;
	/**
	 * Flattened rows, each day header followed directly by its plans.
	 */
	private List<Map<String, Object>> mDaogouDetailList = new ArrayList<Map<String, Object>>();
	private ListView mListView;
	private DaogouDetailListAdapter mListAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daogou_detail);
		
		Intent intent = getIntent();
		int index = intent.getIntExtra("index", 1);
		String tripName = intent.getStringExtra("tripname");
		TextView textTripName = (TextView) this.findViewById(R.id.textTripName);
		textTripName.setText(tripName);
		
		Map<String, Integer> daogouDetailMap = ResourceUtils.getDaogouDetailMap();
		String detailFile = "daogou_detail_" + index;
		// The built name must be a key in the resource map; its value is the raw resource id that
		// gets opened.
		mDaogouDetailMapList = XmlParserUtils.getDaogouDetailMapList(getResources().openRawResource(daogouDetailMap.get(detailFile)));
		prepareListData();
		
		mListView = (ListView) findViewById(R.id.listDaogouDetail);
		mListAdapter = new DaogouDetailListAdapter(this, mDaogouDetailList);
		mListAdapter.setListView(mListView);
		mListView.setAdapter(mListAdapter);
		
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZndlDaogouDetailActivity.this.finish();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void prepareListData() {
		for (int i = 0; i < mDaogouDetailMapList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String day = (String) mDaogouDetailMapList.get(i).get("day");
			map.put("isdiv", true);
			map.put("day", day);
			// The header row keeps the whole plan list so its map button can send it on.
			map.put("planlist", mDaogouDetailMapList.get(i).get("planlist"));
			mDaogouDetailList.add(map);
			
			// The cast depends on the parser storing a list of ZndlDaogouDetail under "planlist".
			List<ZndlDaogouDetail> detailList = (List<ZndlDaogouDetail>)mDaogouDetailMapList.get(i).get("planlist");
			for (ZndlDaogouDetail daogouDetail : detailList) {
				map = new HashMap<String, Object>();
				map.put("isdiv", false);
				map.put("plantime", daogouDetail.planTime);
				map.put("summary", daogouDetail.summary);
				mDaogouDetailList.add(map);
			}
		}
	}
	
	private class DaogouDetailListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private ListView listView;
		private List<Map<String, Object>> daogouDetailList;
		
		int[] itemTitleColors = {
			R.color.daogou_list_item1,
			R.color.daogou_list_item2,
			R.color.daogou_list_item3
		};
		
		public DaogouDetailListAdapter(Context context, List<Map<String, Object>> daogouDetailList) {
			mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.daogouDetailList = daogouDetailList;
			this.context = context;
		}
		
		public void setListView(ListView listView) {
			this.listView = listView;
		}
		
		@Override
		public int getCount() {
			return daogouDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return daogouDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = daogouDetailList.get(position);
			View view = null;
			boolean isDiv = (Boolean) map.get("isdiv");
			
			if (isDiv) {
				view = mInflater.inflate(R.layout.daogou_detail_list_div, parent, false);
			} else {
				view = mInflater.inflate(R.layout.daogou_detail_list_item, parent, false);
			}

			if (isDiv) {
				TextView textTripDay = (TextView) view.findViewById(R.id.textTripDay);
				textTripDay.setText((String)map.get("day"));
				Button btnViewOnMap = (Button) view.findViewById(R.id.btnViewOnMap);
				// The row position is stored in the tag and read back on click to find this day's
				// map.
				btnViewOnMap.setTag(position);
				btnViewOnMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						Map<String, Object> dayMap = daogouDetailList.get(pos);
						// Casting to ArrayList selects the Serializable putExtra overload, so the
						// list elements must be serializable for the extra to be delivered.
						ArrayList<ZndlDaogouDetail> detailList = (ArrayList<ZndlDaogouDetail>)dayMap.get("planlist");
						Intent intent = new Intent(ZndlDaogouDetailActivity.this, ZndlMainActivity.class);
						intent.putExtra("daogou_detail_list", detailList);
						// If ZndlMainActivity is already in the task, the activities above it,
						// this one included, are closed.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			} else {
				TextView textPlanTime = (TextView) view.findViewById(R.id.textPlanTime);
				textPlanTime.setText((String) map.get("plantime"));
				
				TextView textTripSummary = (TextView) view.findViewById(R.id.textTripSummary);
				textTripSummary.setText((String) map.get("summary"));
				
				View viewItemColor = view.findViewById(R.id.viewItemColor);
				// The colour uses the overall row position, headers included. Example: the first
				// plan sits at position 1 and gets the second colour.
				viewItemColor.setBackgroundColor(
						context.getResources().getColor(itemTitleColors[position % itemTitleColors.length]));
			}
			
			return view;
		}
		
	}
}
