/*
 * Lets a WebViewActivity user pick a payment method for an order. A choice starts WXPayActivity or
 * AlipayActivity for a result, with the order number and callback name as extras. Cancelling
 * instead reports an unchanged status through WebViewActivity.callback(). setOrderNo() and
 * setCallback() must be called before a choice is made. Without an order number, clicks are
 * ignored and the dialog stays open.
 */
package com.dorvonia.gcwds.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseDialog;
import com.dorvonia.gcwds.pay.alipay.AlipayActivity;
import com.dorvonia.gcwds.wxapi.WXPayActivity;

import org.json.JSONObject;

public class DialogWebViewPay extends BaseDialog implements View.OnClickListener {

	private static final String TAG = "DialogWebViewPay";
	
	public static final String KEY_PAYMENT = "key_payment";
	public static final String PAYMENT_WECHAT = "wechat";
	public static final String PAYMENT_ALIPAY = "alipay";
	
	public static final String KEY_PAY_STATUS = "key_pay_status";
	public static final String PAY_STATUS_ORIGIN = "origin";
	public static final String PAY_STATUS_PAYED = "payed";
	public static final String PAY_STATUS_CANCELLED = "cancelled";
	
	public static final String KEY_PAY_CALLBACK = "key_pay_callback";
	public static final String KEY_PAY_ORDER_NO = "key_pay_order_no";
	
	private String orderNo;
	private String callback;
	private WebViewActivity webViewActivity;
	
	private RelativeLayout rlPayByWechart;
	private RelativeLayout rlPayByAlipay;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public DialogWebViewPay(WebViewActivity context) {
		super(context, R.style.PayDialogStyle);
		this.webViewActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay);
		
		rlPayByWechart = (RelativeLayout) findViewById(R.id.rl_pay_by_wechart);
		rlPayByWechart.setOnClickListener(this);
		rlPayByAlipay = (RelativeLayout) findViewById(R.id.rl_pay_by_alipay);
		rlPayByAlipay.setOnClickListener(this);
		// Runs on a back or outside-touch cancel, not on the dismiss() after a payment choice. So
		// only an abandoned dialog reports the origin status.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callback();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// With a null or empty order number neither payment starts and the dialog is not
		// dismissed.
		if (!TextUtils.isEmpty(orderNo)) {
			if (v == rlPayByWechart) {
				Intent intent = new Intent(webViewActivity, WXPayActivity.class);
				intent.putExtra(KEY_PAY_ORDER_NO, orderNo);
				intent.putExtra(KEY_PAY_CALLBACK, callback);
				webViewActivity.startActivityForResult(intent, WebViewActivity.REQUEST_CODE_WECHAT_PAY);
			} else if (v == rlPayByAlipay) {
				Intent intent = new Intent(webViewActivity, AlipayActivity.class);
				intent.putExtra(KEY_PAY_ORDER_NO, orderNo);
				intent.putExtra(KEY_PAY_CALLBACK, callback);
				webViewActivity.startActivityForResult(intent, WebViewActivity.REQUEST_CODE_ALI_PAY);
			}
			// dismiss() rather than cancel(), so the cancel listener does not also report. The
			// payment result returns to webViewActivity under the request code passed above.
			dismiss();
		}
	}
	
	/**
	 * Builds {"status":"origin","order_no":orderNo,"payment":""} and passes it to
	 * WebViewActivity.callback() with the stored callback name and null. putOpt skips null values,
	 * so order_no is missing when no order number was set. Any failure, including one in
	 * callback(), is logged and swallowed.
	 */
	private void callback() {
		try {
			JSONObject object = new JSONObject();
			try {
				object.putOpt("status", PAY_STATUS_ORIGIN);
				object.putOpt("order_no", orderNo);
				object.putOpt("payment", "");
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
			Console.d(TAG, "pay result is " + object);
			webViewActivity.callback(callback, null, object);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
}
