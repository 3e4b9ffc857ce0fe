package com.dorvonia.gcwds.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WelcomeActivity;
import com.dorvonia.gcwds.data.CurrentUser;

/**
 * 启动流程: 按登录状态进入主页面或未登录首页.
 */
public class BootManager {
	public static final String TAG = "BootManager";

	private static BootManager instance;

	public static synchronized BootManager getInstance() {
		if (instance == null) {
			instance = new BootManager();
		}
		return instance;
	}

	/**
	 * 已登录进入主页面, 否则进入未登录首页; extras(可为null)转交给打开的页面.
	 */
	public void boot(Activity activity, Bundle extras) {
		Intent intent = new Intent(activity, CurrentUser.isLogin() ? MainActivity.class : WelcomeActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	/**
	 * 进入主页面; finish为true时关闭当前页面.
	 */
	public void goToMain(Activity activity, boolean finish) {
		activity.startActivity(new Intent(activity, MainActivity.class));
		if (finish) {
			activity.finish();
		}
	}

	/**
	 * 启动页即MainActivity: 保存的帐号未全部登录时(如注册完成后环信未登录)由它先登录.
	 */
	public void toSplashActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MainActivity.class));
	}
}
