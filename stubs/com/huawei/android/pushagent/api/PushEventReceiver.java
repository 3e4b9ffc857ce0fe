/*
 * Stands in for the Huawei push SDK (com.huawei.android.pushagent, not served by Maven Central):
 * the base of the app's push receiver. PushManager sends it explicit broadcasts; onReceive turns
 * them into onToken, onPushMsg and onEvent.
 */
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 推送事件接收器，应用继承它并在清单中注册
 */
public abstract class PushEventReceiver extends BroadcastReceiver {

	/** 申请到token */
	static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
	/** 透传消息 */
	static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
	/** 通知栏等事件 */
	static final String ACTION_EVENT = "com.huawei.android.push.intent.EVENT";

	static final String EXTRA_TOKEN = "device_token";
	static final String EXTRA_MSG = "msg";
	static final String EXTRA_EVENT = "event";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (ACTION_TOKEN.equals(action)) {
			onToken(context, extras.getString(EXTRA_TOKEN), extras);
		} else if (ACTION_PUSH_MSG.equals(action)) {
			if (PushManager.isEnabled(context, PushManager.KEY_NORMAL_MSG)) {
				onPushMsg(context, extras.getByteArray(EXTRA_MSG), extras);
			}
		} else if (ACTION_EVENT.equals(action)) {
			Event event = Event.valueOf(extras.getString(EXTRA_EVENT));
			// 关闭通知消息时不再有通知栏事件
			if (event == Event.PLUGINRSP || PushManager.isEnabled(context, PushManager.KEY_NOTIFY_MSG)) {
				onEvent(context, event, extras);
			}
		}
	}

	/** 收到token，extras为广播的全部附加数据 */
	public void onToken(Context context, String token, Bundle extras) {
	}

	/** 收到透传消息，返回值表示是否已处理 */
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	/** 收到事件，默认不做处理 */
	public void onEvent(Context context, Event event, Bundle extras) {
	}
}
