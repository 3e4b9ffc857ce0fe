/*
 * Shares one location client across the app and hands out fixes to callers. get() answers at once
 * from the last fix if it is under TIME_SPAN old; otherwise it starts the client and queues the
 * listener. The client's listener stores every non-null location. Only on a GPS, network or
 * offline fix does it also stop the client, record the time, and deliver to and clear the queue,
 * so each queued listener is called once.
 */
package com.dorvonia.gcwds.logic;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.debug.Console;

import java.util.ArrayList;

public class LocationLogic {
	
	private static final String TAG = "LocationLogic";
	/**
	 * 10000 ms, used both as the client's scan interval and as how long a fix counts as fresh in
	 * get().
	 */
	private static final int TIME_SPAN = 10000;
	private LocationClient locationClient;
	private BDLocation baiduLocation;
	private long lastLocationTime;
	private ArrayList<BDLocationListener> listeners;
	
	private static LocationLogic instance;


	public static synchronized LocationLogic getInstance() {
		if(instance == null) {
			instance = new LocationLogic();
		}
		return instance;
	}
	
	private LocationLogic(){
		listeners = new ArrayList<BDLocationListener>();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setScanSpan(TIME_SPAN);
		option.setCoorType("gcj02");
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		
		locationClient = new LocationClient(DorvoniaApplication.getInstance());
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location != null){
					baiduLocation = location;
					Console.d(TAG,"location type is "+location.getLocType());
					if(location.getLocType() == BDLocation.TypeGpsLocation
							|| location.getLocType() == BDLocation.TypeNetWorkLocation
							|| location.getLocType() == BDLocation.TypeOffLineLocation){
						
						// Stopping after one usable fix makes the client single-shot; get()
						// restarts it when a fresh fix is needed.
						locationClient.stop();
						
						lastLocationTime = System.currentTimeMillis();
						
						if(listeners.isEmpty() == false){
							synchronized(listeners){
								for(BDLocationListener l:listeners){
									// Each listener's exception is caught, so one failing listener
									// does not keep the rest from receiving the fix.
									try{l.onReceiveLocation(baiduLocation);}catch(Exception e){Console.printStackTrace(e);}
								}
								listeners.clear();
							}
						}
					}
					
				}
			}
			
		});
		
	}
	
	public void start() {
		locationClient.start();
	}
	
	public void stop() {
		locationClient.stop();
	}
	
	public void get(BDLocationListener listener) {
		if(listener != null){
			// lastLocationTime starts at 0, so the first call always queues. Example: a fix at
			// time t and a call at t+4000 gets the cached location at once, on the caller's
			// thread.
			if(System.currentTimeMillis() - lastLocationTime < TIME_SPAN){
				listener.onReceiveLocation(baiduLocation);
			}else{
				if(locationClient.isStarted() == false){
					locationClient.start();
				}
				synchronized(listeners){
					listeners.add(listener);
				}
			}
		}
	}
	public void clearListeners(){
		synchronized(listeners){
			listeners.clear();
		}
	}
	public boolean removeListener(BDLocationListener listener){
		synchronized(listeners){
			// Returns whether the listener was still queued, which is false once a fix has been
			// delivered and the queue cleared.
			return listeners.remove(listener);
		}
	}
	
}
