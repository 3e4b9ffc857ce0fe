/*
 * Keeps one shared location client and hands a fix to callers on request. get answers at once from
 * the cached fix while the last success is under TIME_SPAN old; otherwise it queues the listener
 * and starts the client. The SDK callback stops the client on a GPS, network or offline fix,
 * stamps the time, and passes that fix once to each queued listener before clearing the list.
 */
package com.dorvonia.gcwds.manager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.debug.Console;

import java.util.ArrayList;

/**
 * 获取用户定位信息
 */
public class LocationManager {
	private static final String TAG = "LocationManager";
	private static LocationManager instance;
	private LocationClient locationClient;
	private ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private BDLocation baiduLocation;
	/**
	 * Zero until the first accepted fix, so the first get always starts the client rather than
	 * using the cache.
	 */
	private long lastLocationTime;
	// 依据时间间隔位置传入就百度的定位时间间隔，如果小于10秒钟，直接返回上次获取的地址信息
	private static final int TIME_SPAN = 10000;
	
	private LocationManager(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setScanSpan(TIME_SPAN);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		option.setAddrType("all"); //可选，设置是否需要地址信息，默认不需要
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		locationClient = new LocationClient(BaseApplication.getInstance());
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location != null){
					baiduLocation = location;
					// 这里增加类型为66的类型，66类型为系统类型，其实上是定位成功的
					Console.d(TAG, "location type is " + location.getLocType());
					// Other result types keep the fix in baiduLocation but leave the client
					// running and the listeners queued.
					if(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation){
						// 关闭定位
						locationClient.stop();
						lastLocationTime = System.currentTimeMillis();
						if(!listeners.isEmpty()){
							synchronized (listeners) {
								for(BDLocationListener l : listeners){
									// An exception from one listener is logged, so the rest still
									// get the fix.
									try {
										l.onReceiveLocation(baiduLocation);
									} catch (Exception e) {
										Console.printStackTrace(e);
									}
								}
								// Cleared after delivery, so each listener passed to get is called
								// at most once per fix.
								listeners.clear();
							}
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * 开始定位功能，注意：定位功能必须在Application启动后开始
	 */
	public void start(){
		locationClient.start();
	}
	
	/**
	 * 停止定位功能
	 */
	public void stop(){
		locationClient.stop();
	}
	
	/**
	 * 添加位置回调函数，定位成功之后调用，如果失败永远不会调用
	 * @param listener
	 */
	public void get(BDLocationListener listener){
		if(listener != null){
			// Example: a fix at 100000 ms and a call at 104000 ms gives 4000 < 10000, so the
			// cached fix is returned without locating.
			if(System.currentTimeMillis() - lastLocationTime < TIME_SPAN){
				// 返回上次定位的数据
				listener.onReceiveLocation(baiduLocation);
			}else{
				//执行定位功能
				if(!locationClient.isStarted()){
					locationClient.start();
				}
				synchronized (listeners) {
					listeners.add(listener);
				}
			}
		}
	}
	
	/**
	 * 清除定位回调函数
	 */
	public void clearListeners(){
		synchronized (listeners) {
			listeners.clear();
		}
	}
	
	/**
	 * 删除指定回调函数
	 * @param listener
	 */
	public boolean removeListener(BDLocationListener listener){
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	public static synchronized LocationManager getInstance(){
		if(instance == null){
			instance = new LocationManager();
		}
		return instance;
	}
}
