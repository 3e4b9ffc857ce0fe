/*
 * Stands in for the Alipay SDK (com.alipay.sdk, served only as an AAR). There is no Alipay
 * app, account or network behind it: every payment comes back cancelled (resultStatus 6001),
 * so an order is never paid through it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * 支付宝支付
 */
public class PayTask {

	private static final String TAG = "PayTask";

	/** 用户取消：支付未完成 */
	private static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * 支付orderInfo描述的订单，返回结果字符串：resultStatus={状态码};memo={说明};result={详情}。
	 * 需在子线程调用
	 */
	public String pay(String orderInfo, boolean showLoading) {
		Log.i(TAG, "not paid: " + orderInfo);
		return RESULT_CANCELLED;
	}
}
