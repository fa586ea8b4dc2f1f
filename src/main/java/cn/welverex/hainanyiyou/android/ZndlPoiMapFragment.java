/*
 * Shows the POIs from the poilist argument as markers on a Baidu map. Tapping a marker opens a
 * popup with its name and address, from which the user can start navigation in the Baidu Map app
 * or add the point to a trip plan. Setup follows the lifecycle in an order the code relies on:
 * onCreate reads the arguments, onCreateView gets the map and decodes the marker icon,
 * onViewCreated centres the map and inflates the single popup view, and onActivityCreated adds the
 * markers using that icon. The fragment forwards resume, pause and destroy to the MapView and
 * recycles the icon on destroy.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.android.data.ZndlPoiInfo;
import cn.welverex.hainanyiyou.android.navi.TripPlanManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能导览POI地图Fragment
 */
public class ZndlPoiMapFragment extends Fragment {

    public static final String TAG = "ZndlPoiMapFragment";

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    private View mPoiPopView;
    private TripPlanManager mTripPlanManager;
    private Activity mActivity;

    private ArrayList<ZndlPoiInfo> mPoiInfoList = null;
    private List<Marker> poiMarkers = new ArrayList<Marker>();
    private double mMyLongitude;
    private double mMyLatitude;

    private Bitmap icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mPoiInfoList = (ArrayList<ZndlPoiInfo>)getArguments().getSerializable("poilist");
        // Without these arguments the position defaults to latitude 0, longitude 0, which then
        // becomes the navigation start point.
        mMyLatitude = getArguments().getDouble("mylatitude", 0);
        mMyLongitude = getArguments().getDouble("mylongitude", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_poi_map, container, false);
        mMapView = (MapView)view.findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        // 设置Marker点击监听事件
        mBaiduMap.setOnMarkerClickListener(new MyMarkerListener());
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // 当poi被点击时，调用回调函数
            public boolean onMapPoiClick(MapPoi poi) {
                // Tapping a base-map POI closes any open marker popup.
                mBaiduMap.hideInfoWindow();
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {

            }

        });

        // One bitmap is decoded here and given to every marker in showPoisOnMap; onDestroy
        // recycles it.
        icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_poi);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置地图中心点
        setupMapController();
        // 气泡窗口
        mPoiPopView = View.inflate(view.getContext(), R.layout.pop_view_poi_1,
                null);
        mPoiPopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mInfoWindow is first set by a marker tap, so a click here before any tap does
                // nothing.
                if (mInfoWindow != null)
                    mBaiduMap.hideInfoWindow();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 在地图上显示POI点
        showPoisOnMap(mPoiInfoList);
    }

    /**
     * 设置地图中心点
     */
    private void setupMapController() {
        // Centres on the first POI, when there is one (the list screen shows an empty result too).
        if (mPoiInfoList != null && !mPoiInfoList.isEmpty()) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
                    mPoiInfoList.get(0).latitude, mPoiInfoList.get(0).longitude)));
        }
        // Applied after the centring, so the map ends at zoom level 16 whether or not there was a
        // POI to centre on.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
    }

    protected boolean onTap(final Marker marker) {
        final LatLng pt = marker.getPosition();
        Bundle infoBundle = marker.getExtraInfo();
        // The same popup view serves every marker. Each tap rebinds its texts and replaces both
        // button listeners, so the buttons always act on the last tapped marker.
        mInfoWindow = new InfoWindow(mPoiPopView, pt, -47);

        TextView textPoiName = (TextView)mPoiPopView.findViewById(R.id.textPoiName);
        TextView poiAddress = (TextView)mPoiPopView.findViewById(R.id.poi_adress);
        String name = "";
        String address = "";
        // Markers from showPoisOnMap always carry name and address extras; a marker without
        // extras, or with null values, shows empty texts.
        if (infoBundle != null) {
            name = infoBundle.getString("name");
            address = infoBundle.getString("address");
        }
        if (textPoiName != null)
            textPoiName.setText(name);
        if (poiAddress != null)
            poiAddress.setText(address);
        final String poiName = name;

        Button btnNavigate = (Button)mPoiPopView.findViewById(R.id.btnNavigate);
        btnNavigate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
                // 构建导航参数
                NaviParaOption para = new NaviParaOption();
                para.startPoint(new LatLng(mMyLatitude, mMyLongitude));
                // The end name comes from the marker title, which showPoisOnMap sets to the same
                // POI name.
                para.startName(mActivity.getString(R.string.wdwz));
                para.endPoint(pt);
                para.endName(marker.getTitle());
                try {
                    BaiduMapNavigation.openBaiduMapNavi(para, getActivity());
                } catch (BaiduMapAppNotSupportNaviException e) {
                    Toast.makeText(getActivity(), R.string.bdmap_not_install, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnPutInTripPlan = (Button) mPoiPopView.findViewById(R.id.btnPutInTripPlan);
        btnPutInTripPlan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
                // Created on the first add and reused for later ones.
                if (mTripPlanManager == null)
                    mTripPlanManager = new TripPlanManager(getActivity());
                mTripPlanManager.addTripPlan(poiName, pt.latitude, pt.longitude);
            }
        });

        // 显示气泡窗口
        mBaiduMap.showInfoWindow(mInfoWindow);
        // Reports the marker click as handled.
        return true;
    }

    /**
     * 在地图上显示POI点
     *
     * @param infoList
     *            所有POI点信息列表
     */
    private void showPoisOnMap(ArrayList<ZndlPoiInfo> infoList) {
        // A null list leaves the map untouched. Otherwise clear() first removes the map's
        // overlays, and the markers are added after it.
        if (infoList != null) {
            mBaiduMap.clear();
            for (ZndlPoiInfo poiInfo : infoList) {
                // 定义Maker坐标点
                LatLng point = new LatLng(poiInfo.latitude, poiInfo.longitude);
                // 构建MarkerOption，用于在地图上添加Marker
                MarkerOptions mo = new MarkerOptions();
                Bundle b = new Bundle();
                // The name and address travel in the marker's extra bundle and are read back in
                // onTap.
                b.putString("name", poiInfo.name);
                b.putString("address", poiInfo.address);
                mo.extraInfo(b);
                mo.position(point);
                mo.icon(BitmapDescriptorFactory.fromBitmap(icon));
                mo.title(poiInfo.name);
                Marker marker = (Marker) mBaiduMap.addOverlay(mo);
                poiMarkers.add(marker);
            }
        }
    }


    /**
     * 对Marker被点击绑定监听事件
     */
    private class MyMarkerListener implements BaiduMap.OnMarkerClickListener {
        public boolean onMarkerClick(final Marker marker) {
            return onTap(marker);
        }
    }

    @Override
    public void onResume() {
        // The MapView has its own lifecycle calls, and the fragment forwards them from its own.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mMapView is set only in onCreateView, so it is null if that never ran. The icon is
        // recycled only after the map view has been torn down.
        if(mMapView != null) {
            mMapView.removeAllViewsInLayout();
            mMapView.onDestroy();
        }
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }

        super.onDestroy();
    }
}
