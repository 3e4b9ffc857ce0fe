package com.dorvonia.gcwds.adapter;

import com.easemob.EMCallBack;

/**
 * 消息发送回调的空实现，子类只需覆盖关心的方法
 */
public class CallbackListenerAdapter implements EMCallBack {

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onProgress(int progress, String status) {
	}
}
