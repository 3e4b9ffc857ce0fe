/*
 * Provides static accessors for app and device facts: package metadata and version through
 * PackageManager, screen size through WindowManager, and build fields. It also reads memory, task
 * and power state through system services. getUserAgent combines several of these into one string.
 * Several methods catch exceptions, log them through Console and fall back to 0, null, an empty
 * string or false.
 */
package com.dorvonia.gcwds.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.debug.Console;

public class SystemHelper {
	/**
	 * 检查版本
	 */
	public static void checkVersion() {
		int version = Build.VERSION.SDK_INT;
		
		
	}
	
	/**
	 * 是否在主线程内
	 * @param context
	 * @return
	 */
	public static boolean inMainThread(Activity context) {
		// Decides only by comparing the current thread's name with "main".
		return "main".equals(Thread.currentThread().getName());
	}
	
	/**
	 * 获取 Application 配置信息
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static ApplicationInfo getApplicationInfo() 
			throws PackageManager.NameNotFoundException {
		// GET_META_DATA is needed so that metaData is filled in for getAppStore and getChannel;
		// without it those lookups fail.
		return BaseApplication.getInstance().getPackageManager()
				.getApplicationInfo(
						BaseApplication.getInstance().getPackageName(), 
						PackageManager.GET_META_DATA
				);
	}
	
	/**
	 * 获取app的version code
	 * @return
	 */
	public static int getVersionCode() {
		PackageInfo pi = null;
		try {
			Application context = BaseApplication.getInstance();
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		// A result of 0 signals that the package lookup failed.
		return pi != null ? pi.versionCode : 0;
	}
	
	/**
	 * 获取app的version name
	 * @return
	 */
	public static String getVersionName() {
		PackageInfo pi = null;
		try {
			Application context = BaseApplication.getInstance();
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only NameNotFoundException is caught here; on that failure the result is the empty
		// string.
		return pi == null ? "" : pi.versionName;
	}
	
	/**
	 * 获取分辨率
	 * @return
	 */
	public static int[] getResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager wm = (WindowManager) BaseApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		// Values come from the default display's current metrics, so width and height follow the
		// current orientation.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
	
	/**
	 * 获取手机相关信息
	 * @return
	 */
	public static String getMobileInfo() {
		String mobileInfo = "";
		// No separator is placed between brand and model: brand "Acme", model "X1" and
		// manufacturer "Acme" give "AcmeX1 / Acme".
		mobileInfo += Build.BRAND;
		mobileInfo += Build.MODEL;
		mobileInfo += " / ";
		mobileInfo += Build.MANUFACTURER;
		return mobileInfo;
	}
	
	/**
	 * 获取 User-Agent
	 * @return
	 */
	public static String getUserAgent() {
		StringBuilder ua = new StringBuilder();
		// The result has the form "Dorvonia/1 Android/<sdk> (<model>; <language>; <w>x<h>) Mobile
		// <versionCode> GCWDS/<versionName>". For example, SDK 19, language zh, 720x1280, code 12
		// and name 1.2 give "... Android/19 (<model>; zh; 720x1280) Mobile 12 GCWDS/1.2".
		ua.append("Dorvonia/1 Android/"+Build.VERSION.SDK_INT);
		ua.append(" ("); // info start
		
		//model
		ua.append(Build.MODEL+"; ");
		//language
		ua.append(BaseApplication.getInstance().getResources().getConfiguration().locale.getLanguage()+"; ");
		//resolution
		@SuppressWarnings("deprecation")
		WindowManager wm = 	(WindowManager)  
    			BaseApplication.getInstance().getSystemService(
    					Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// These Display getters give the pixel size written as <w>x<h> in the string.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		ua.append(screenWidth+"x"+screenHeight+")");
		
		ua.append(" Mobile "); 
		// On a failed lookup, getVersionCode gives 0 and getVersionName gives "", so the string
		// would end "Mobile 0 GCWDS/".
		ua.append(getVersionCode()+" ");
		ua.append("GCWDS/"+getVersionName());
		return ua.toString();
	}
	
	/**
	 * 获取应用市场名称
	 * @return
	 */
	public static String getAppStore() {
		String store = null;
		try {
			ApplicationInfo info = getApplicationInfo();
			// metaData is null when the manifest declares no meta-data; the resulting exception is
			// logged and null is returned.
			store = info.metaData.getString("APP_STORE");
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return store;
	}
	
	public static String getChannel() {
		String channel = null;
		try {
			ApplicationInfo info = getApplicationInfo();
			channel = info.metaData.getString("UMENG_CHANNEL");
			// 数值型的 meta-data 会被解析为 Int
			if (channel == null) {
				// An absent key makes getInt return 0, so channel becomes "0" rather than null; a
				// numeric value of 1001 becomes "1001".
				channel = String.valueOf(info.metaData.getInt("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return channel;
	}
	
	/**
	 * 判断App是否在前台运行
	 * @param context
	 * @return
	 */
	public static boolean isRunningForeground(Context context) {
		boolean isRunning = false;
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Takes the top activity of the first running task and compares its package with this
			// app's; an empty list or a refused call lands in the catch and yields false.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String currentPackageName = cn.getPackageName();
			if (context.getPackageName().equals(currentPackageName)) {
				isRunning = true;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		
		return isRunning;
	}
	
	/**
	 * 判断屏幕是否点亮
	 * @param context
	 * @return
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
		return pm.isScreenOn();
	}
	
	/**
     * 系统剩余内存（字节）
     */
    public static long getSystemAvailableMemory(Context context) {
	    long r = 0;
	    try {
		    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		    activityManager.getMemoryInfo(memoryInfo);
		    // availMem is memory available to the whole system in bytes, not to this process.
		    r = memoryInfo.availMem;
		    
	    } catch (Exception e) {
	    	Console.printStackTrace(e);
	    }
	    
	    return r;
    }
    
    /**
     * 获取App运行内存
     */
    public static int getMemorySize(Context context) {
	    int r = 0;
	    try {
		    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    // getMemoryClass gives this app's heap limit in megabytes; 0 means the call failed.
		    r = activityManager.getMemoryClass();
	    } catch (Exception e) {
	    	Console.printStackTrace(e);
	    }
	    
	    return r;
    }
    
    /**
     * 获取App运行内存 （HoneyComb及更高系统支持）
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getLargeMemorySize(Context context) {
    	int r = 0;
    	try {
    		ActivityManager am = (ActivityManager) 
    				context.getSystemService(Context.ACTIVITY_SERVICE);
    		// Below Honeycomb the call is skipped and 0 is returned, the same value as on failure.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			r = am.getLargeMemoryClass();
    		}
    	} catch (Exception e) {
    		Console.printStackTrace(e);
    	}
    	
    	return r;
    }
}
