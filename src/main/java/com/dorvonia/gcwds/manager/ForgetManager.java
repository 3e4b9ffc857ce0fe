/*
 * Static helpers for the password-reset flow: first ask the server to send a verification code to
 * a mobile number, then submit the number, code and new password. In both requests a response
 * whose success is 1 goes to the listener's success method, any other response passes the server's
 * error text to onFail, and a transport failure passes the raw result string to onFail.
 */
package com.dorvonia.gcwds.manager;

import com.dorvonia.gcwds.listener.ForgetListener;
import com.dorvonia.protocol.message.CsForget;
import com.dorvonia.protocol.message.CsForgetAuthcode;
import com.dorvonia.protocol.message.ScForget;
import com.dorvonia.protocol.message.ScForgetAuthcode;
import com.dorvonia.protocol.service.ForgetService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * 用于忘记密码
 * 
 *
 */
public class ForgetManager {
	/**
	 * Shared by every call. It is set on each successful request: 1 when retry is 0,
	 * otherwise 0.
	 */
	private static int is_first=0;
	/**
	 * The listener gets the server's time_remain and a first-request flag: retry 0 gives 1, and
	 * retry 2 gives 0.
	 */
	public static void getVerificationCode(final String mobile,final int retry, final ForgetListener listener) {
		CsForgetAuthcode in = new CsForgetAuthcode();
		in.setMobile(mobile);
		ForgetService.authcode(in, new ServiceCallback<ScForgetAuthcode>() {
			public void onSuccess(ScForgetAuthcode obj) {
				if (obj.success == 1) {
					is_first = (retry==0) ? 1 : 0;
					if (listener != null) {
						listener.onSuccessVerify(obj.time_remain,is_first);
					}
				} else {
					if (listener != null) {
						listener.onFail(obj.error);
					}
				}
			}
			
			public void onFail(String url, ProtocolException e, String result) {
				// The base class's onFail runs first, and then the listener gets the raw response
				// text, which may be null.
				super.onFail(url, e, result);
				if (listener != null) {
					listener.onFail(result);
				}
			};
		});
	}
	/**
	 * No input checks are made here; validation of the code and password is left entirely to the
	 * server's response.
	 */
	public static void resetPassword(String mobile,String authcode,String password,final ForgetListener listener) {
		CsForget in = new CsForget();
		in.setMobile(mobile);
		in.setAuthcode(authcode);
		in.setPassword(password);
		ForgetService.submit(in, new ServiceCallback<ScForget>() {
			public void onSuccess(ScForget obj) {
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
			
			public void onFail(String url, ProtocolException e, String result) {
				super.onFail(url, e, result);
				if (listener != null) {
					listener.onFail(result);
				}
			};
		});
	}
}
