/*
 * Reports connectivity through the system ConnectivityManager and maps the type string from
 * NetUtils onto NetworkType. getNetworkType checks connectivity first, so NO is returned without
 * consulting NetUtils.
 */
package com.dorvonia.gcwds.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.util.NetUtils;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.debug.Console;

public class NetworkHelper {
	/**
	 * 网络无效
	 * @return
	 */
	public static boolean isNetworkInvalid() {
		return !isNetworkConnected();
	}
	
	/**
	 * 网络是否连接
	 * @return
	 */
	public static boolean isNetworkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) BaseApplication 
                    .getInstance()  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();  
			// No active network, or any exception while querying, ends at the final return false.
			if (networkInfo != null) {
				return networkInfo.isAvailable();  
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		
		return false;
	}
	
	public enum NetworkType {
		/**
		 * 无网络
		 */
		NO,
		/**
		 * 未知
		 */
		UNKNOWN,
		/**
		 * 2G 网络
		 */
		G2,
		/**
		 * 3G 网络
		 */
		G3,
		/**
		 * 4G 网络
		 */
		G4,
		/**
		 * Wifi
		 */
		WIFI,
	}
	
	/**
	 * 获取当前网络类型
	 * @return
	 */
	public static NetworkType getNetworkType() {
		NetworkType type;
		if (!isNetworkConnected()) {
			type = NetworkType.NO;
		} else {
			// Strings are matched exactly and case-sensitively, so any other value, for example
			// "wifi" or "5G", becomes UNKNOWN.
			String networkType = NetUtils.getNetworkType(BaseApplication.getInstance());
			
			if (networkType.equals("WIFI")) {
				type = NetworkType.WIFI;
			} else if (networkType.equals("2G")) {
				type = NetworkType.G2;
			} else if (networkType.equals("3G")) {
				type = NetworkType.G3;
			} else if (networkType.equals("4G")) {
				type = NetworkType.G4;
			} else {
				type = NetworkType.UNKNOWN;
			}
		}
		return type;
	}
}
