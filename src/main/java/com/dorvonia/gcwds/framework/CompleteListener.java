/*
 * Callback contract that reports either success or a failure with a text reason back to the
 * caller.
 */
package com.dorvonia.gcwds.framework;

//能将非预期的情况返回给调用者的监听器
public interface CompleteListener {
	void onSuccess();
	void onFail(String info);
}
