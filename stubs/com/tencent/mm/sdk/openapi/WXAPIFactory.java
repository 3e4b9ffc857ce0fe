/*
 * Stands in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central as a jar).
 * There is no WeChat app, account or network behind it: a share request (SendMessageToWX.Req)
 * is logged and reported sent; a pay request (PayReq) is logged and left unpaid, and sendReq
 * answers false for it. No payment result is ever sent back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 创建IWXAPI
 */
public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/** context此时可能尚未初始化（在Activity字段初始化时调用），这里不使用它 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI(appId);
	}

	private static class LocalWXAPI implements IWXAPI {

		private String appId;

		LocalWXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof PayReq) {
				// 没有微信支付：订单保持未支付，也不会有支付结果返回
				Log.i(TAG, "app " + appId + ": pay request " + ((PayReq) req).prepayId + " not paid");
				return false;
			}
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				if (share.message == null) {
					return false;
				}
				String url = share.message.mediaObject instanceof WXWebpageObject
						? ((WXWebpageObject) share.message.mediaObject).webpageUrl : null;
				Log.i(TAG, "app " + appId + ": shared to scene " + share.scene + ": "
						+ share.message.title + " " + url);
				return true;
			}
			return false;
		}
	}
}
