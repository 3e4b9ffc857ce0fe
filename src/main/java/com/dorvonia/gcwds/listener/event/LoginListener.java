/*
 * Single callback that signals a successful login and carries no result data.
 */
package com.dorvonia.gcwds.listener.event;

public interface LoginListener {
	void onSuccess();
}
