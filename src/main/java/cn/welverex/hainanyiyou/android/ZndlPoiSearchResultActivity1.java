/*
 * Lists the points of interest passed in the "poilist" intent extra in a ListView, showing a
 * centered gray message instead when there are no rows. onCreate reads the list, attaches that
 * empty view, then binds an inner BaseAdapter that draws each entry's name, address and phone into
 * a recycled row layout.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.android.data.ZndlPoiInfo;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ZndlPoiSearchResultActivity1 extends Activity {

	private ArrayList<ZndlPoiInfo> mPoiInfoList = null;

	private ListView mPoiListView = null;
	private MyPoiListAdapter mPoiListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_result);

		// 初始化界面
		mPoiInfoList = (ArrayList<ZndlPoiInfo>)getIntent().getSerializableExtra("poilist");
		mPoiListView = (ListView)findViewById(R.id.listPoi);
		// Must run after mPoiListView is found, because it calls setEmptyView on it.
		setListEmptyView();
		mPoiListAdapter = new MyPoiListAdapter(this, mPoiInfoList);
		mPoiListAdapter.setListView(mPoiListView);
		mPoiListView.setAdapter(mPoiListAdapter);
	}

	private void setListEmptyView() {
		TextView textViewEmpty = new TextView(this);
		textViewEmpty.setGravity(Gravity.CENTER);
		textViewEmpty.setText("无符合条件的结果");
		textViewEmpty.setTextSize(20);
		textViewEmpty.setTextColor(Color.parseColor("#b4b4b5"));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		// Adds the message over the existing layout, filling the window. The ListView shows it
		// only while the adapter count is 0.
		this.addContentView(textViewEmpty, params);
		mPoiListView.setEmptyView(textViewEmpty);
	}

	private class MyPoiListAdapter extends BaseAdapter {

		/**
		 * Caches a row's three TextViews in its tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		private class PoiListViewHolder {
			TextView textPoiName;
			TextView textPoiAddress;
			TextView textPoiPhoneNum;
		}

		private LayoutInflater mInflater;
		private ArrayList<ZndlPoiInfo> list;
		private ListView listView;

		public MyPoiListAdapter(Context ctx, ArrayList<ZndlPoiInfo> list) {
			mInflater = LayoutInflater.from(ctx);
			this.list = list;
		}

		public void setListView(ListView listView) {
			this.listView = listView;
		}

		public void setListItem(ArrayList<ZndlPoiInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiListViewHolder holder;

			// A null convertView means there is no recycled row, so a new one is inflated and
			// given its holder. Otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.poi_list_item, null);
				holder = new PoiListViewHolder();
				holder.textPoiName = (TextView)convertView.findViewById(R.id.textPoiName);
				holder.textPoiAddress = (TextView)convertView.findViewById(R.id.textPoiAddress);
				holder.textPoiPhoneNum = (TextView)convertView.findViewById(R.id.textPoiPhoneNum);
				convertView.setTag(holder);
			} else {
				holder = (PoiListViewHolder)convertView.getTag();
			}

			ZndlPoiInfo poi = list.get(position);
			// defaultIfBlank turns null, empty or whitespace-only text into "", so a phone number
			// of "  " shows as an empty field.
			holder.textPoiName.setText(StringUtils.defaultIfBlank(poi.name, ""));
			holder.textPoiAddress.setText(StringUtils.defaultIfBlank(poi.address, ""));
			holder.textPoiPhoneNum.setText(StringUtils.defaultIfBlank(poi.phoneNum, ""));

			return convertView;
		}
	}
}
