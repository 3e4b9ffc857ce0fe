/*
 * Stands in for the Baidu location SDK (com.baidu.location, not served by Maven Central).
 * LocationClient reads the device's last known fix over the enabled providers of Android's
 * LocationManager, every scanSpan ms while started, and hands each result to the registered
 * BDLocationListeners on the main thread. Province, city and district come from Android's
 * Geocoder when one is present (looked up off the main thread), else they stay null.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位客户端：start()后按设置的间隔定位，stop()后停止
 */
public class LocationClient {

	/** 没有可用的定位结果（无权限、无开启的定位源或尚无位置） */
	private static final int TYPE_NO_LOCATION = 62;
	/** 设备给出的坐标系 */
	private static final String COOR_TYPE_DEVICE = "wgs84";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	// 每次start/stop加一，旧一轮中尚未返回的地址查询结果被丢弃
	private volatile int round;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			locate(round);
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		round++;
		handler.post(poll);
	}

	public synchronized void stop() {
		started = false;
		round++;
		handler.removeCallbacks(poll);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 取各开启的定位源中最新的上次位置；需要地址时在子线程中用Geocoder查询
	 */
	private void locate(final int r) {
		final BDLocation result = new BDLocation();
		result.coorType = COOR_TYPE_DEVICE;
		Location best = null;
		android.location.LocationManager lm = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			for (String provider : lm.getProviders(true)) {
				if (!option.openGps && android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location l;
				try {
					l = lm.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					// 未授予定位权限
					l = null;
				}
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		}
		if (best == null) {
			result.locType = TYPE_NO_LOCATION;
			deliver(result, r);
			return;
		}
		if (android.location.LocationManager.GPS_PROVIDER.equals(best.getProvider())) {
			result.locType = BDLocation.TypeGpsLocation;
		} else if (android.location.LocationManager.NETWORK_PROVIDER.equals(best.getProvider())) {
			result.locType = BDLocation.TypeNetWorkLocation;
		} else {
			result.locType = BDLocation.TypeOffLineLocation;
		}
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		if (!option.needAddress() || !Geocoder.isPresent()) {
			deliver(result, r);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(context, Locale.getDefault())
							.getFromLocation(result.latitude, result.longitude, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						result.province = a.getAdminArea();
						result.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
						result.district = a.getSubLocality();
					}
				} catch (Exception e) {
					// 查询失败时不带地址
				}
				deliver(result, r);
			}
		}, "LocationClient-geocoder").start();
	}

	/** 在主线程回调，已停止或已重新开始的一轮结果不再回调 */
	private void deliver(final BDLocation location, final int r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started || r != round) {
					return;
				}
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
