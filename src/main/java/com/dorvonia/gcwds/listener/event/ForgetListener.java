/*
 * Callbacks for the forget flow: success, verification with a type and code, or a failure message.
 */
package com.dorvonia.gcwds.listener.event;

public interface ForgetListener {
	void onSuccessForget();
	void onSuccessVerify(int type, int code);
	void onFail(String message);
}
