/*
 * Sets up process-wide state at app start and keeps a static handle to the application. onCreate
 * stores the instance, turns debug logging off, publishes the JS API version and starts shared
 * helpers. It then registers for push with the vendor that matches the device maker.
 */
package com.dorvonia.gcwds;

import android.app.Application;

import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ShortcutHelper;
import com.dorvonia.gcwds.js.JsApi;
import com.dorvonia.gcwds.manager.InitializationManager;
import com.dorvonia.gcwds.push.huawei.HuaWeiPushHelper;
import com.dorvonia.gcwds.push.xiaomi.XiaoMiPushHelper;
import com.dorvonia.gcwds.util.Device;

public class BaseApplication extends Application {

	private static int JS_API_VERSION = 6;

	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so that getInstance returns this application to everything started below;
		// before onCreate runs, getInstance returns null.
		instance = this;

		Constant.DEBUG = false;
		Console.setDebug(Constant.DEBUG);

		JsApi.VERSION = JS_API_VERSION;

		InitializationManager.getInstance();
		ShortcutHelper.checkSamsungShortcut(this);

		if (Device.isTargetManufacturer("HUAWEI")) {
			HuaWeiPushHelper pushHelper = HuaWeiPushHelper.getInstance();
			pushHelper.requestToken();
		} else if (Device.isTargetManufacturer("XIAOMI")) {
			XiaoMiPushHelper pushHelper = XiaoMiPushHelper.getInstance();
			pushHelper.registerXiaoMiPush();
		}

	}

	public static BaseApplication getInstance() {
		return instance;
	}

}
