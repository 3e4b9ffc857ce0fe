/*
 * Stands in for the Baidu location SDK (com.baidu.location, not served by Maven Central):
 * the listener that LocationClient hands each located result to.
 */
package com.baidu.location;

/**
 * 定位结果回调，在主线程调用
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
