/*
 * Stands in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central as a jar):
 * the share request (a message sent to a chat or to moments).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	/**
	 * 分享请求：message为分享内容，scene为分享到对话或朋友圈
	 */
	public static class Req extends BaseReq {

		/** 分享到对话 */
		public static final int WXSceneSession = 0;
		/** 分享到朋友圈 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
