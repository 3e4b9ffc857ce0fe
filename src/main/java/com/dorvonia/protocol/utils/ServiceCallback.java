/*
 * Request callback for a Result subtype: onSuccess must be implemented, onFail logs the URL, error
 * type and messages by default, and onFinish is empty.
 */
package com.dorvonia.protocol.utils;

import com.dorvonia.gcwds.debug.Console;

public abstract class ServiceCallback<T extends Result> {
	private static final String TAG = "ServiceCallback";
	public abstract void onSuccess(T data);
	public void onFail(String url, ProtocolException e, String msg) {
		//#debug
		Console.e(TAG, url);
		//#debug error
		Console.e(TAG, e.getType() + ":" + e.getMessage());
		//#debug error
		Console.e(TAG, msg);
	}
	public void onFinish() {}
}
