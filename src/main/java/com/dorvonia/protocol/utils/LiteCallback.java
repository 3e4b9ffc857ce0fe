/*
 * Single-result callback: onSuccessed must be implemented, and onFailed does nothing by default.
 */
package com.dorvonia.protocol.utils;

public abstract class LiteCallback<T> {
	public abstract void onSuccessed(T result);
	public void onFailed(int code, String msg) {};
}
