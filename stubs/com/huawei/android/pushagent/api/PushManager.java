/*
 * Stands in for the Huawei push SDK (com.huawei.android.pushagent, not served by Maven Central).
 * There is no push server behind it: requestToken makes a token on the device (kept across
 * restarts) and hands it to the app's PushEventReceiver subclasses declared in its manifest,
 * by an explicit broadcast that PushEventReceiver.onReceive turns into onToken. The enable
 * switches are kept on the device and read by PushEventReceiver.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * 推送服务入口
 */
public class PushManager {

	private static final String PREFS = "huawei_push_agent";
	private static final String KEY_TOKEN = "token";
	static final String KEY_NORMAL_MSG = "normal_msg";
	static final String KEY_NOTIFY_MSG = "notify_msg";

	/** 申请token，结果通过PushEventReceiver.onToken返回 */
	public static void requestToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		Intent intent = new Intent(PushEventReceiver.ACTION_TOKEN);
		intent.putExtra(PushEventReceiver.EXTRA_TOKEN, token);
		sendToReceivers(context, intent);
	}

	/** 是否接收透传消息，默认接收 */
	public static void enableReceiveNormalMsg(Context context, boolean enable) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NORMAL_MSG, enable).commit();
	}

	/** 是否接收通知栏消息，默认接收 */
	public static void enableReceiveNotifyMsg(Context context, boolean enable) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NOTIFY_MSG, enable).commit();
	}

	static boolean isEnabled(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, true);
	}

	/** 发给本应用清单中注册的每个PushEventReceiver子类 */
	private static void sendToReceivers(Context context, Intent intent) {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (info.receivers == null) {
			return;
		}
		for (ActivityInfo receiver : info.receivers) {
			try {
				Class<?> c = Class.forName(receiver.name, false, context.getClassLoader());
				if (PushEventReceiver.class.isAssignableFrom(c)) {
					context.sendBroadcast(new Intent(intent).setClassName(context, receiver.name));
				}
			} catch (ClassNotFoundException e) {
				// 清单中的类不存在，跳过
			}
		}
	}
}
