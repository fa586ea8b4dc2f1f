/*
 * Shows the POIs passed in the poilist argument as a list, one row per POI with its name, address
 * and phone number. onCreate reads the list from the arguments. onCreateView inflates the layout,
 * attaches a centred grey no-results text as the list's empty view, and binds the list through the
 * inner adapter. The adapter reuses row views through a holder kept in each row's tag.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * 智能导览导航列表
 */
public class ZndlPoiListFragment extends Fragment {

    public static final String TAG = "ZndlPoiListFragment";
    private ArrayList<ZndlPoiInfo> mPoiInfoList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a serializable ArrayList under poilist. Without an argument
        // bundle this line fails, and with no list under the key the adapter's getCount fails once
        // the list is shown.
        mPoiInfoList = (ArrayList<ZndlPoiInfo>)getArguments().getSerializable("poilist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_poi_list, container, false);
        ListView poiListView = (ListView)view.findViewById(R.id.listPoi);
        setListEmptyView(poiListView);
        MyPoiListAdapter poiListAdapter = new MyPoiListAdapter(getActivity(), mPoiInfoList);
        poiListAdapter.setListView(poiListView);
        poiListView.setAdapter(poiListAdapter);
        return view;
    }

    /**
     * 设置LISTVIEW为空时显示的内容
     *
     * @param listView
     */
    private void setListEmptyView(ListView listView) {
        // ListView shows this view in place of the rows whenever the adapter reports a count of 0,
        // so an empty POI list shows the no-results text.
        TextView textViewEmpty = new TextView(getActivity());
        textViewEmpty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textViewEmpty.setText("无符合条件的结果");
        textViewEmpty.setTextSize(20);
        textViewEmpty.setTextColor(Color.parseColor("#b4b4b5"));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        // The text view is added next to the list in this fragment's layout, so it goes with the
        // fragment's view.
        ((ViewGroup) listView.getParent()).addView(textViewEmpty, params);
        listView.setEmptyView(textViewEmpty);
    }

    /**
     * This and the other lifecycle overrides below only call the superclass, so the fragment keeps
     * the default behaviour at each step.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * POI列表适配器
     *
     */
    private class MyPoiListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ZndlPoiInfo> list;
        private ListView listView;

        /**
         * Keeps a reference to the caller's list rather than a copy; each row reads from it every
         * time getView runs.
         */
        public MyPoiListAdapter(Context context, ArrayList<ZndlPoiInfo> poiInfoList) {
            this.mInflater = LayoutInflater.from(context);
            this.list = poiInfoList;
        }

        public void setListView(ListView listView) {
            this.listView = listView;
        }

        /**
         * Only swaps the reference; the list redraws with the new items only after
         * notifyDataSetChanged is called on this adapter.
         */
        public void setListItem(ArrayList<ZndlPoiInfo> infolist) {
            this.list = infolist;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * The position doubles as the id, so ids do not stay fixed to a POI when the list's
         * contents change.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PoiListViewHolder holder = null;
            // A recycled row already carries its holder in its tag, so the inflate and the three
            // findViewById lookups happen only for new rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.poi_list_item, null);
                holder = new PoiListViewHolder();
                holder.textPoiName = (TextView)convertView.findViewById(R.id.textPoiName);
                holder.textPoiAddress = (TextView)convertView.findViewById(R.id.textPoiAddress);
                holder.textPoiPhoneNum = (TextView)convertView.findViewById(R.id.textPoiPhoneNum);
                convertView.setTag(holder);
            } else {// 取出holder
                holder = (PoiListViewHolder)convertView.getTag();
            }

            ZndlPoiInfo poiInfo = list.get(position);
            // defaultIfBlank turns null, empty or whitespace-only values into an empty string. All
            // three fields are set on every call, so a recycled row never keeps text from the POI
            // it showed before.
            holder.textPoiName.setText(StringUtils.defaultIfBlank(poiInfo.name, ""));
            holder.textPoiAddress.setText(StringUtils.defaultIfBlank(poiInfo.address, ""));
            holder.textPoiPhoneNum.setText(StringUtils.defaultIfBlank(poiInfo.phoneNum, ""));
            return convertView;
        }

        /**
         * ListView每条记录单元对象
         */
        private class PoiListViewHolder {
            TextView textPoiName;
            TextView textPoiAddress;
            TextView textPoiPhoneNum;
        }
    }

}
