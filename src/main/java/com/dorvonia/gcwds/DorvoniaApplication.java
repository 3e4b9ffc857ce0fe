/*
 * Sets up process-wide state once per process start. It stores itself in a static field for
 * getInstance, fixes the debug flag and warms up shared singletons. It then initialises the chat
 * SDK and, only when that succeeds, the manager, notification and bootstrap singletons. With the
 * debug flag on, it also installs StrictMode policies, an exception handler that writes to a log
 * directory, and console-plus-file logging for the chat SDK. Last, on Samsung devices it adds a
 * launcher shortcut if none with the app name exists.
 */
package com.dorvonia.gcwds;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.easemob.util.EMLog;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.common.Bootstrap;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.exception.ExceptionHandler;
import com.dorvonia.gcwds.framework.HXSDKHelper;
import com.dorvonia.gcwds.framework.DorvoniaMananger;
import com.dorvonia.gcwds.logic.NotificationLogic;
import com.dorvonia.gcwds.logic.SettingLogic;
import com.dorvonia.gcwds.util.SharedPreferencesUtil;
import com.dorvonia.gcwds.util.ShortcutUtil;

import java.util.Locale;

public class DorvoniaApplication extends Application {
	public static final String TAG = "DorvoniaApplication";
	
	private static DorvoniaApplication instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned before any other work, so getInstance is non-null for the rest of onCreate and
		// afterwards; before this line runs it returns null.
		instance = this;
		
		// Constant.DEBUG is forced to false here, so both DEBUG branches below are skipped and
		// Console gets debug off, unless this assignment is changed.
		Constant.DEBUG = false;
		
		Console.setDebug(Constant.DEBUG);
		
		if (Constant.DEBUG) {
			setStrictMode();
			
			/** 捕获未知异常，将异常信息写入异常日志文件 */
			ExceptionHandler handler = ExceptionHandler.getInstance();
			handler.setDirectory(Constant.EXCEPTION_ROOT);
			handler.start();
		}
		
		SharedPreferencesUtil.getInstance();
		SettingLogic.getInstance();
		
		// DorvoniaMananger, NotificationLogic and Bootstrap are created only when the chat SDK
		// reports a successful init. The shortcut check below runs either way.
		boolean isHXInit = HXSDKHelper.getInstance().onInit();
		if (Constant.DEBUG) {
			EMLog.setLogMode(EMLog.ELogMode.KLogConsoleFile);
		}
		if (isHXInit) {
			DorvoniaMananger.getInstance();

			/** 处理通知栏的相关信息 */
			NotificationLogic.getInstance();
			Bootstrap.getInstance();// 调用Bootstrap
		}
		
		checkSamsungShortcut();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc is only a request; the VM may ignore it.
		System.gc();// 低内存时主动促使gc
	}
	
	/**
	 * 三星设备桌面快捷方式创建
	 */
	public void checkSamsungShortcut() {
		// Build.MANUFACTURER is lower-cased with the default locale and matched by substring, so a
		// value such as "SAMSUNG" qualifies; an empty or null value skips the whole check.
		String manufacturer = Build.MANUFACTURER;
		Console.d(TAG, "manufacturer is " + manufacturer);
		/** 三星设备，且未安装桌面快捷方式，则安装 */
		if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase(Locale.getDefault()).contains("samsung")) {
			boolean hasInstalled = ShortcutUtil.hasInstalled(this, getString(R.string.app_name));
			Console.d(TAG, "has installed ? " + hasInstalled);
			
			if (!hasInstalled) {
				ShortcutUtil.installShortcut(this, R.drawable.logo_icon, getString(R.string.app_name), MainActivity.class);
			}
		}
	}
	
	/**
	 * StrictMode and its flash-screen and closeable-leak options need API 11, hence the target
	 * annotation; the method is called only when Constant.DEBUG is true.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls() // 用来检测自己写的耗时方法
				.detectDiskReads() // 这个可以检测磁盘的读取操作
				.detectDiskWrites() // 磁盘写操作
				.detectNetwork() // 网络操作
				.penaltyLog()// 检测到问题以后，在Log里面进行记载
				.penaltyFlashScreen()// 控制屏幕闪动
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects() // 检测未关闭的 SQLite 对象
				.detectLeakedClosableObjects()// 检测未关闭的 Closeable 对象
				.penaltyLog().build());
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static DorvoniaApplication getInstance() {
		return instance;
	}
	
}
