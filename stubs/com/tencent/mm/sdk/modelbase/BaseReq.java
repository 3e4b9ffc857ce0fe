/*
 * Stands in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central as a jar):
 * the base of every request the app hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求
 */
public abstract class BaseReq {

	/** 请求的标识，由调用方设置 */
	public String transaction;
}
