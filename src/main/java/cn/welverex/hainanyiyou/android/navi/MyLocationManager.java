/*
 * Keeps one app-wide Baidu LocationClient behind a lazily built singleton, plus the last location
 * data stored by callers. startLocating always calls stopLocating first, so the client restarts
 * with fresh options and only the newest listener registered. release stops and clears the client,
 * listener and data; mInstance stays set, so later getInstance calls return the same object with a
 * null client, and startLocating then does nothing.
 */
package cn.welverex.hainanyiyou.android.navi;

import android.content.Context;

import cn.welverex.hainanyiyou.android.service.MztDaolanService;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;

public class MyLocationManager {
	// 单例实例  
	private static MyLocationManager mInstance;  
	// 同步锁对象  
	private static final Object syncLock = new Object();  
	// 定位客户端对象  
	private static LocationClient mLocationClient;
	// 定位监听器
	private BDLocationListener mListener = null; 
	// App全局位置数据
	private MyLocationData mAppLocData;
	
    //获取唯一实例 
	public static MyLocationManager getInstance(Context context){
		// Instance and static client are created together under syncLock, the client from the
		// application context.
		synchronized (syncLock) {
			if(mInstance == null){
				mInstance = new MyLocationManager();
				mLocationClient = new LocationClient(context.getApplicationContext());
			}
		}
		return mInstance;
	}
	
	/**
	 * 获取全局APP应用定位的最新点的数据 
	 * @return
	 */
	public synchronized MyLocationData getAppLocData(){
		// Instance methods lock on this, a different lock from syncLock.
		return mAppLocData;
	}
	
	/**
	 * 设置全局APP应用定位的最新点的数据 
	 */
	public synchronized void setAppLocData(MyLocationData myLocationData){
		mAppLocData = myLocationData;
	}
	
	/**
	 * 开始定位 
	 */
	public synchronized void startLocating(BDLocationListener listener){
		// Unregisters the previous listener and stops a running client before the new options
		// apply.
		stopLocating();
		if(mLocationClient != null){
			mListener = listener;
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 是否打开GPS
			option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系               
	        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式  
	        option.setIsNeedAddress(true);  
	        option.setTimeOut(1000);
	        // Scan span comes from the service's ULTRAHIGH level.
	        option.setScanSpan(MztDaolanService.LocScanLevel.ULTRAHIGH.getValue());//设置发起定位请求的间隔时间为ms
	        mLocationClient.setLocOption(option);
	        // A null listener still starts the client, with no listener registered.
	        if(mListener != null){
		        mLocationClient.registerLocationListener(listener);// 注册定位监听器
	        }
	        mLocationClient.start();
		}
	}
	
	/**
	 * 关闭定位
	 */
	public synchronized void stopLocating(){
		// Exceptions are printed and swallowed. mListener keeps its reference after
		// unregistering.
		try {
			if(mLocationClient != null){
				if(mListener != null)
					mLocationClient.unRegisterLocationListener(mListener);
				if(mLocationClient.isStarted())
					mLocationClient.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 定位客户端, null after release()
	 */
	public LocationClient getLocationClient(){
		return mLocationClient;
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		stopLocating();
		mLocationClient = null;
		mAppLocData = null;
		mListener = null;
	}
	
}
