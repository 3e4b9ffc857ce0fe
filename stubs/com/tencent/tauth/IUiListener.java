/*
 * Stands in for the QQ open SDK (com.tencent.tauth, not served by Maven Central):
 * the callback of a QQ share.
 */
package com.tencent.tauth;

/**
 * QQ操作的结果回调
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
