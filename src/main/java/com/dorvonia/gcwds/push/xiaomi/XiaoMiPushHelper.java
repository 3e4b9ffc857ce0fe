/*
 * Written without the Xiaomi push SDK, which is not served by Maven Central and is not in the
 * build: registration is done as far as Android's own APIs reach. It runs once, in the main
 * process only, and checks for the system push service that MIUI devices carry; no push token is
 * obtained, and nothing in the app sends one to the server (as with the Huawei token).
 */
package com.dorvonia.gcwds.push.xiaomi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.debug.Console;

import java.util.List;

/**
 * Lazy singleton that holds the application context, like HuaWeiPushHelper.
 */
public class XiaoMiPushHelper {

	public static final String TAG = "XiaoMiPushHelper";

	/** The MIUI system service that delivers Xiaomi push messages. */
	private static final String PUSH_SERVICE_PACKAGE = "com.xiaomi.xmsf";

	private Context context;

	private boolean registered;

	private XiaoMiPushHelper() {
		context = BaseApplication.getInstance();
	}

	private static XiaoMiPushHelper instance;

	public static XiaoMiPushHelper getInstance() {
		if (instance == null) {
			instance = new XiaoMiPushHelper();
		}
		return instance;
	}

	/**
	 * Registers for push once per process, and only in the main process (other processes of the
	 * app would register again). Returns at once when the device has no push service.
	 */
	public void registerXiaoMiPush() {
		if (registered || !isMainProcess()) {
			return;
		}
		if (!hasPushService()) {
			Console.d(TAG, "no Xiaomi push service on this device");
			return;
		}
		registered = true;
		Console.d(TAG, "Xiaomi push service found: " + PUSH_SERVICE_PACKAGE);
	}

	private boolean hasPushService() {
		try {
			context.getPackageManager().getPackageInfo(PUSH_SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private boolean isMainProcess() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return context.getPackageName().equals(info.processName);
			}
		}
		return true;
	}
}
