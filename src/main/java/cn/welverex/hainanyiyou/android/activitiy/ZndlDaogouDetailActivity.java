/*
 * Shows the day-by-day itinerary of one trip. The "index" extra, default 1, builds the key
 * "daogou_detail_<index>", which ResourceUtils.getDaogouDetailMap resolves to a raw resource that
 * XmlParserUtils parses into one map per day holding "day" and "planlist". prepareListData
 * flattens those days into rows, a divider per day followed by one row per plan, told apart by
 * "isdiv". The adapter inflates a different layout per row kind, and each divider's map button
 * sends that day's plans to ZndlMainActivity.
 */
package cn.welverex.hainanyiyou.android.activitiy;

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

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.ZndlDaogouDetail;
import cn.welverex.hainanyiyou.android.util.ResourceUtils;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导购详细介绍界面
 *  
 */
public class ZndlDaogouDetailActivity extends Activity {
	public static ZndlDaogouDetailActivity instance = null;
	
	/** 导购列表相关 **/
	private ListView mListView;
	private List<Map<String,Object>> mDaogouDetailMapList = null;
	private List<Map<String,Object>> mDaogouDetailList = new ArrayList<Map<String,Object>>();
	private DaogouDetailListAdapter mListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daogou_detail);
		// 获取Intent传入参数
		Intent intent = getIntent();
		// Defaults to 1, the first trip's file, when the extra is missing.
		int index = intent.getIntExtra("index", 1);
		String tripName = intent.getStringExtra("tripname");
		TextView textTripName = (TextView) findViewById(R.id.textTripName);
		textTripName.setText(tripName);

		// 获取导购行程详细列表
		Map<String,Integer> daogouDetailMap = ResourceUtils.getDaogouDetailMap();
		String detailFile = "daogou_detail_" + index;
		// A key with no entry in the map makes get return null, and unboxing it for
		// openRawResource throws NullPointerException.
		mDaogouDetailMapList = XmlParserUtils.getDaogouDetailMapList(
				getResources().openRawResource(daogouDetailMap.get(detailFile)));
		
		// Must run after parsing and before the adapter is built, since it fills the list the
		// adapter shows.
		prepareListData();
		
		mListView = (ListView) findViewById(R.id.listDaogouDetail);
		mListAdapter = new DaogouDetailListAdapter(this, mDaogouDetailList);
		mListAdapter.setListView(mListView);
		mListView.setAdapter(mListAdapter);

		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Two days with 3 and 2 plans give 7 rows: divider, 3 plans, divider, 2 plans. Dividers keep
	 * their day's planlist so the map button can send it.
	 */
	private void prepareListData() {
		// 组装列表数据：每天一个分隔项，后跟当天的行程项
		for (int i = 0; i < mDaogouDetailMapList.size(); i++) {
			Map<String,Object> map = new HashMap<String,Object>();
			String day = (String) mDaogouDetailMapList.get(i).get("day");
			map.put("isdiv", true);
			map.put("day", day);
			map.put("planlist", mDaogouDetailMapList.get(i).get("planlist"));
			mDaogouDetailList.add(map);
			// The cast holds only if the parser stored a List of ZndlDaogouDetail under
			// "planlist"; otherwise iteration throws ClassCastException.
			List<ZndlDaogouDetail> detailList = (List<ZndlDaogouDetail>) (mDaogouDetailMapList
					.get(i).get("planlist"));
			for (ZndlDaogouDetail daogouDetail : detailList) {
				Map<String,Object> map1 = new HashMap<String,Object>();
				map1.put("isdiv", false);
				map1.put("plantime", daogouDetail.planTime);
				map1.put("summary", daogouDetail.summary);
				mDaogouDetailList.add(map1);
			}
		}
	}

	/**
	 * Serves both row kinds from the flattened list, choosing the layout by each row's "isdiv"
	 * flag.
	 */
	private class DaogouDetailListAdapter extends BaseAdapter {
		int[] itemTitleColors = new int[] {
				R.color.daogou_list_item1,
				R.color.daogou_list_item2,
				R.color.daogou_list_item3
		};
		private LayoutInflater mInflater;
		private Context context;
		private List<Map<String,Object>> daogouDetailList;
		private ListView listView;

		public DaogouDetailListAdapter(Context context,
				List<Map<String,Object>> daogouDetailList) {
			mInflater = (LayoutInflater) context.getSystemService(
					LAYOUT_INFLATER_SERVICE);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> map = daogouDetailList.get(position);
			boolean isDiv = (Boolean) map.get("isdiv");
			
			if (isDiv)
				convertView = mInflater.inflate(R.layout.daogou_detail_list_div,
						parent, false);
			else
				convertView = mInflater.inflate(R.layout.daogou_detail_list_item,
						parent, false);
			
			if (isDiv) {
				// 行程天数
				TextView textTripDay = (TextView) convertView
						.findViewById(R.id.textTripDay);
				textTripDay.setText((String)map.get("day"));

				// 查看在地图上 使用新页面查看
				Button btnViewOnMap = (Button) convertView
						.findViewById(R.id.btnViewOnMap);
				// The tag records the divider's row position so the click handler can fetch that
				// row's planlist.
				btnViewOnMap.setTag(position);
				btnViewOnMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						@SuppressWarnings("unchecked")
						ArrayList<ZndlDaogouDetail> detailList = (ArrayList<ZndlDaogouDetail>) daogouDetailList.get(pos).get("planlist");
						// 打开地图显示
						Intent intent = new Intent(
								ZndlDaogouDetailActivity.this,
								ZndlMainActivity.class);
						// The list goes as a Serializable extra, so its elements must be
						// serializable as well.
						intent.putExtra("daogou_detail_list", detailList);
						// If ZndlMainActivity is already in the task, the screens above it, this
						// one included, are finished and it comes to the front.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ZndlDaogouDetailActivity.this.startActivity(intent);
					}
				});
			} else {
				// 行程计划
				TextView textPlanTime = (TextView) convertView
						.findViewById(R.id.textPlanTime);
				textPlanTime.setText((String)map.get("plantime"));
				
				// 行程描述
				TextView textTripSummary = (TextView) convertView
						.findViewById(R.id.textTripSummary);
				textTripSummary.setText((String)map.get("summary"));
				
				View viewItemColor = convertView
						.findViewById(R.id.viewItemColor);
				// Uses the overall row position, dividers included: plans at rows 1, 2 and 3 get 1
				// % 3, 2 % 3 and 3 % 3, colors item2, item3 and item1.
				viewItemColor.setBackgroundColor(
						context.getResources().getColor(itemTitleColors[position % itemTitleColors.length]));
			}

			return convertView;
		}
	}
}
