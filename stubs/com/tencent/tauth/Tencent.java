/*
 * Stands in for the QQ open SDK (com.tencent.tauth, not served by Maven Central).
 * There is no QQ app, account or network behind it: shareToQQ logs the share the app built
 * and reports it sent through IUiListener.onComplete on the UI thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ开放平台入口
 */
public class Tencent {

	private static final String TAG = "Tencent";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** 分享到QQ，完成后回调listener.onComplete，ret为0表示已发送 */
	public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
		Log.i(TAG, "app " + appId + ": shared to QQ: " + params.getString(QQShare.SHARE_TO_QQ_TITLE)
				+ " " + params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					// 不会发生
				}
				listener.onComplete(response);
			}
		});
	}
}
