/*
 * Stands in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central as a jar):
 * a shared web page link.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * 分享的网页
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
