/*
 * Wraps the two network calls of password recovery: requesting a verification code for a mobile
 * number, then submitting that code with a new password. Each method builds a request object,
 * sends it through ForgetService, and turns the reply into ForgetListener calls. A success hook
 * fires when the reply's success field is 1. Otherwise onFail receives the reply's error text, or
 * the raw result on transport failure.
 */
package com.dorvonia.gcwds.logic;

import com.dorvonia.gcwds.listener.event.ForgetListener;
import com.dorvonia.protocol.message.CsForget;
import com.dorvonia.protocol.message.CsForgetAuthcode;
import com.dorvonia.protocol.message.ScForget;
import com.dorvonia.protocol.message.ScForgetAuthcode;
import com.dorvonia.protocol.service.ForgetService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

public class ForgetLogic {
	/**
	 * Set on each successful call: 1 when retry is 0, otherwise 0.
	 */
	private static int is_first=0;
	
	// 获取验证码；retry 为 0 且获取成功时将 is_first 置为 1
	public static void getVerificationCode(String mobile, final int retry, final ForgetListener listener) {
		CsForgetAuthcode in = new CsForgetAuthcode();
		in.setMobile(mobile);

		ForgetService.authcode(in, new ServiceCallback<ScForgetAuthcode>() {
			@Override
			public void onSuccess(ScForgetAuthcode obj) {
				if (obj.success == 1) {
					// Example: retry 0 gives 1, retry 2 gives 0. The value goes to the listener
					// with time_remain; a failed reply leaves the field unchanged.
					is_first = (retry == 0) ? 1 : 0;
					if (listener != null) {
						listener.onSuccessVerify(obj.time_remain,is_first);
					}
				} else {
					if (listener != null) {
						listener.onFail(obj.error);
					}
				}
			
			}
			@Override
			public void onFail(String url, ProtocolException e, String result) {
				// The base handler runs first, then the listener receives the raw result text
				// rather than an error field.
				super.onFail(url, e, result);
				if (listener != null) {
					listener.onFail(result);
				}
			}
		});
	}

	
	public static void resetPassword(String mobile,String authcode, String password,
			final ForgetListener listener) {
		CsForget in = new CsForget();
		in.setMobile(mobile);
		in.setAuthcode(authcode);
		in.setPassword(password);

		ForgetService.submit(in, new ServiceCallback<ScForget>() {
			@Override
			public void onSuccess(ScForget obj) {
				// Only a success value of exactly 1 counts; any other value routes the reply's
				// error text to onFail.
				if (obj.success == 1) {
					if (listener != null) {
						listener.onSuccessForget();
					}
				} else {
					if (listener != null) {
						listener.onFail(obj.error);
					}
				}
			
			}
			@Override
			public void onFail(String url, ProtocolException e, String result) {
				super.onFail(url, e, result);
				if (listener != null) {
					listener.onFail(result);
				}
			}
		});
	}
	
}
