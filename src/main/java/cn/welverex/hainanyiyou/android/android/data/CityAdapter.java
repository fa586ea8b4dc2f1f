/*
 * Shows provinces and their cities in a two-level expandable list, built straight from a JSON
 * array: each array element is one group row, and that element's "cities" array supplies its child
 * rows. Group rows show the province "name" and an arrow that flips with expansion. Child rows
 * show "cityName". Rows are recycled through view-holder objects stored in each view's tag, and
 * both row kinds inflate the same layout.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Group and child positions index straight into this array and into each province's "cities"
	 * array, with no copying or filtering.
	 */
	private JSONArray provinces;

	public CityAdapter(Context context, JSONArray provinces) 
	{
		super();
		this.context = context;
		this.provinces = provinces;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		JSONObject provinceObj = provinces.optJSONObject(groupPosition);
		// Every province must carry a "cities" array, because optJSONArray returns null for a
		// missing key and the next line dereferences the result.
		JSONArray cityArray = provinceObj.optJSONArray("cities");

		return cityArray.optJSONObject(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, and hasStableIds reports false, so an id does not follow a city
		// when the data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context); 
		citiesListViewHolder cityViewHolder;
		
		// A fresh row is inflated once and its subviews are cached in the tag, so a recycled row
		// skips the findViewById lookups.
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.province_list, null);
			cityViewHolder = new citiesListViewHolder();
			cityViewHolder.citiesText = convertView.findViewById(R.id.cityName);
			cityViewHolder.ivArrow = convertView.findViewById(R.id.iv_arrow);
		
			convertView.setTag(cityViewHolder);
		}else{
			cityViewHolder = (citiesListViewHolder)convertView.getTag();
		}
		

		// Child rows use one fixed arrow drawable whatever the group's state.
		cityViewHolder.ivArrow.setBackgroundResource(R.drawable.arrow_go_select);
		
		JSONObject cityObj = (JSONObject)this.getChild(groupPosition, childPosition);
		
		// optString yields an empty string when "cityName" is absent, so such a city shows a blank
		// label instead of failing.
		cityViewHolder.citiesText.setText(cityObj.optString("cityName"));
	
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONObject provinceObj = provinces.optJSONObject(groupPosition);
		JSONArray cityArray = provinceObj.optJSONArray("cities");

		// The child count is the raw array length; for example, a province whose "cities" holds 3
		// objects expands to 3 rows.
		return cityArray.length();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return provinces.optJSONObject(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return provinces.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		provincesListViewHolder proViewHolder;
		
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.province_list, null);
			proViewHolder = new provincesListViewHolder();
			proViewHolder.provinceText = convertView.findViewById(R.id.provinceName);
			proViewHolder.ivArrow = convertView.findViewById(R.id.iv_arrow);
		
			convertView.setTag(proViewHolder);
		}else{
			proViewHolder = (provincesListViewHolder) convertView.getTag();
		}
		
		// The arrow points up while the group is expanded and down while it is collapsed.
		if (isExpanded) {
			proViewHolder.ivArrow.setBackgroundResource(R.drawable.list_press_up);
		} else {
			proViewHolder.ivArrow.setBackgroundResource(R.drawable.list_press_down);
		}
		
		JSONObject provinceObj = (JSONObject)this.getGroup(groupPosition);
		
		System.out.println("fuck name::"+provinceObj.optString("name"));
		
		// optString returns an empty string for a missing name, so the label is written only for a
		// non-empty name; otherwise the text view keeps what it already shows.
		if(!provinceObj.optString("name").equalsIgnoreCase("")){
			proViewHolder.provinceText.setText(provinceObj.optString("name"));
		}
		
		return convertView;
	}

	/**
	 * Caches a group row's label and arrow views so a recycled row reaches them through its tag.
	 */
	private class provincesListViewHolder{
		
		TextView provinceText;
		ImageView ivArrow;
	}
	
	/**
	 * Caches a city row's label and arrow views; getChildView stores it in the row's tag and reads
	 * it back when the row is reused.
	 */
	private class citiesListViewHolder{
		
		TextView citiesText;
		ImageView ivArrow;
	} 
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
}
