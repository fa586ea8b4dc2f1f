/*
 * Lists guide products parsed by XmlParserUtils from the raw resource daogou_list. Each row shows
 * name, trip time, cities, feature and price, with a colour bar that cycles through three colours.
 * Tapping a row opens ZndlDaogouDetailActivity with a 1-based index and the product name, and the
 * detail screen uses that index to pick its own data file. The static instance field is set on
 * each create.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.android.data.ZndlDaogou;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import java.util.List;

public class ZndlDaogouActivity extends Activity {
	/**
	 * Holds the most recently created screen; nothing here clears it.
	 */
	public static ZndlDaogouActivity instance = null;
	private List<ZndlDaogou> mDaogouList = null;
	private ListView mListView;
	private DaogouListAdapter mListAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daogou);
		
		// Parsed once per create; the adapter and the click handler share this list, so list
		// positions and row positions match.
		mDaogouList = XmlParserUtils.getDaogouList(getResources().openRawResource(R.raw.daogou_list));
		
		mListView = (ListView) findViewById(R.id.listDaogou);
		mListAdapter = new DaogouListAdapter(this, mDaogouList);
		mListAdapter.setListView(mListView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getApplicationContext(),
						ZndlDaogouDetailActivity.class);
				// The index is 1-based. Example: the first row, position 0, sends index 1, so the
				// detail screen loads daogou_detail_1.
				intent.putExtra("index", position+1);
				intent.putExtra("tripname", mDaogouList.get(position).productName);
				startActivity(intent);
			}
		});
		
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZndlDaogouActivity.this.finish();
			}
		});
	}
	
	private class DaogouListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private ListView listView;
		private List<ZndlDaogou> daogouList;
		
		/**
		 * Indexed by position modulo 3, so the colours repeat every three rows.
		 */
		int[] itemTitleColors = {
			R.color.daogou_list_item1,
			R.color.daogou_list_item2,
			R.color.daogou_list_item3
		};
		
		public DaogouListAdapter(Context context, List<ZndlDaogou> daogouList) {
			mInflater = LayoutInflater.from(context);
			this.daogouList = daogouList;
			this.context = context;
		}
		
		public void setListView(ListView listView) {
			this.listView = listView;
		}
		
		@Override
		public int getCount() {
			return daogouList.size();
		}

		@Override
		public Object getItem(int position) {
			return daogouList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DaogouListViewHolder viewHolder;
			
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag avoids repeated findViewById lookups.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.daogou_list_item, null);
				viewHolder = new DaogouListViewHolder();
				viewHolder.textProductName = (TextView) convertView.findViewById(R.id.textProductName);
				viewHolder.textTripTime = (TextView) convertView.findViewById(R.id.textTripTime);
				viewHolder.textCityInOut = (TextView) convertView.findViewById(R.id.textCityInOut);
				viewHolder.textProductFeature = (TextView) convertView.findViewById(R.id.textProductFeature);
				viewHolder.textProductPrice = (TextView) convertView.findViewById(R.id.textProductPrice);
				viewHolder.viewTitleColor = convertView.findViewById(R.id.viewItemColor);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DaogouListViewHolder) convertView.getTag();
			}
			
			ZndlDaogou daogou = daogouList.get(position);
			
			viewHolder.textProductName.setText(daogou.productName);
			viewHolder.textTripTime.setText(daogou.tripTime);
			viewHolder.textCityInOut.setText(daogou.cityInOut);
			viewHolder.textProductFeature.setText(daogou.productFeature);
			viewHolder.textProductPrice.setText(daogou.price);
			// Example: position 4 gives 4 % 3 = 1, the second colour.
			viewHolder.viewTitleColor.setBackgroundColor(
				context.getResources().getColor(itemTitleColors[position % itemTitleColors.length]));
			
			return convertView;
		}
		
		private class DaogouListViewHolder {
			TextView textProductName;
			TextView textTripTime;
			TextView textCityInOut;
			TextView textProductFeature;
			TextView textProductPrice;
			View viewTitleColor;
		}
	}
}
