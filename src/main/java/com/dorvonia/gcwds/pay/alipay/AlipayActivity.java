package com.dorvonia.gcwds.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseFragmentActivity;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsOrderAlipay;
import com.dorvonia.protocol.message.ScOrderAlipay;
import com.dorvonia.protocol.service.OrderService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * @说明
 * 支付宝支付activity
 * 
 */

public class AlipayActivity extends BaseFragmentActivity 
{

	public static final String TAG = "AlipayActivity";
	
	/**
	 * Message.what that routes the pay result from the worker thread to the handler; other values
	 * are ignored.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alibaba_pay);
		
		
		orderNo = getIntent().getStringExtra("key_pay_order_no");
		Console.d(TAG, "orderNo is " + orderNo);
		// A missing or empty order number ends the screen as cancelled, with no server call.
		if(TextUtils.isEmpty(orderNo)) 
		{
			onBackPressed();
		} 
		else 
		{
			getPayInfo(orderNo);
		}
		
	}
	
	
	private void pay(ScOrderAlipay response) {
		// orderInfo 由服务端返回
		
		String payInfo = response.getOrderStr();
		Console.d(TAG, "payInfo is " + payInfo);
		final String orderInfo = payInfo;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(AlipayActivity.this);
				// PayTask.pay blocks until the payment flow returns, so it runs off the main
				// thread and posts the raw result string to the handler.
				String result = alipay.pay(orderInfo, true);
				Console.d(TAG, "result is " + result);
				handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private void getPayInfo(String orderNo) {
		showProgress();

		CsOrderAlipay csOrderAlipay = new CsOrderAlipay();
		csOrderAlipay.setOrderNo(orderNo);
		csOrderAlipay.setSid(CurrentUser.getSessionId());
		csOrderAlipay.setUserId(CurrentUser.getLongId());
		Console.d(TAG, "CsOrderAlipay is " + csOrderAlipay);
		
		OrderService.alipay(csOrderAlipay, new ServiceCallback<ScOrderAlipay>() {

			@Override
			public void onSuccess(ScOrderAlipay response) {

				Console.d(TAG, "ScOrderAlipay is " + response);
				hideProgress();
				// Both a server refusal and a request failure close with status origin, so the
				// caller sees the order as unpaid, not cancelled.
				if (response.success) {
					pay(response);
				} else {
					UserToast.show(response.getError());
					close("origin");
				}

			}

			@Override
			public void onFail(String method, ProtocolException e, String result) {
				Console.d(TAG, "result is " + result);
				hideProgress();
				close("origin");
			}
		});
	}

	/**
	 * Returns the launching intent with status origin, payed or cancelled, the order number and
	 * the payment method. The result code is always RESULT_OK, so callers must read
	 * key_pay_status.
	 */
	private void close(String status) {
		Intent intent = getIntent();
		intent.putExtra("key_pay_status", status);
		intent.putExtra("key_pay_order_no", orderNo);
		intent.putExtra("key_payment", "alipay");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				
				String resultInfo = payResult.getResult();
				Console.d(TAG, "resultInfo = " + resultInfo);
	
				String resultStatus = payResult.getResultStatus();
				Console.d(TAG, "resultStatus = " + resultStatus);
				
				// Every code except 9000, including the pending 8000 case, is returned as origin.
				String status = "origin";
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					status = "payed";
					UserToast.show("支付成功");
				} else {
					// "8000"代表支付结果还在等待确认
					status = "origin";
					if (TextUtils.equals(resultStatus, "8000")) {
						UserToast.show("支付结果确认中");
	
					} else {
						// 其他值判断为支付失败
						UserToast.show("支付失败, 请检查是否安装支付宝");
	
					}
				}
				
				close(status);
				break;
			}
			default:
				break;
			}
		};
	};



	/**
	 * Back is reported as cancelled rather than origin.
	 */
	@Override
	public void onBackPressed() 
	{
		close("cancelled");
	}
}
