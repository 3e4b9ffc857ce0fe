/*
 * Callback with three outcomes for loading user info: success, error, or nothing.
 */
package com.dorvonia.gcwds.listener;

public interface LoadUserInfoCompleteListener {
	void onSuccess();
	void onError();
	void onNothing();
}
