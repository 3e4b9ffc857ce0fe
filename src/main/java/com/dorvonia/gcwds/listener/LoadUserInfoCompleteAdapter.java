/*
 * No-op implementation of LoadUserInfoCompleteListener, so a subclass overrides only the callbacks
 * it needs.
 */
package com.dorvonia.gcwds.listener;

public class LoadUserInfoCompleteAdapter implements LoadUserInfoCompleteListener {

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError() {
	}

	@Override
	public void onNothing() {
	}

}
