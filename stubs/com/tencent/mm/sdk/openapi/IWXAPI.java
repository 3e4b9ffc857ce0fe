/*
 * Stands in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central as a jar):
 * the API object WXAPIFactory makes.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 与微信交互的接口
 */
public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	/** 发送请求，已交给微信时返回true */
	boolean sendReq(BaseReq req);
}
