/*
 * Keeps a private copy of every item plus a list of the items currently shown. getCount, getItem
 * and getPosition read the shown list, not ArrayAdapter's own storage. The filter matches against
 * the full copy in performFiltering, off the main thread. publishResults then swaps in the shown
 * list on the main thread and notifies the view.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自动提示适配器: like ArrayAdapter, but an item matches when its text contains what was typed
 * anywhere (not only at the start), ignoring case: "亚" finds "三亚市".
 */
public class GophyAdapter<T> extends ArrayAdapter<T> {

	private final List<T> mAllItems;
	private List<T> mShownItems;
	private Filter mFilter;

	public GophyAdapter(Context context, int resource, T[] objects) {
		this(context, resource, Arrays.asList(objects));
	}

	public GophyAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		// The copy is the filter's fixed base, so filtering always starts from every item, not
		// from the previous result.
		mAllItems = new ArrayList<T>(objects);
		mShownItems = mAllItems;
	}

	@Override
	public int getCount() {
		return mShownItems.size();
	}

	@Override
	public T getItem(int position) {
		return mShownItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the shown list, so the same item can get a different id after
		// filtering.
		return position;
	}

	@Override
	public int getPosition(T item) {
		return mShownItems.indexOf(item);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ContainsFilter();
		}
		return mFilter;
	}

	private class ContainsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<T> matched;
			if (constraint == null || constraint.length() == 0) {
				// An empty constraint shows the full list itself, not a copy.
				matched = mAllItems;
			} else {
				String key = constraint.toString().toLowerCase();
				matched = new ArrayList<T>();
				for (T item : mAllItems) {
					// Null items are skipped, and T's toString decides what text is matched.
					if (item != null && item.toString().toLowerCase().contains(key)) {
						matched.add(item);
					}
				}
			}
			results.values = matched;
			results.count = matched.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mShownItems = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				// With no matches the data is marked invalid rather than changed.
				notifyDataSetInvalidated();
			}
		}
	}

}
