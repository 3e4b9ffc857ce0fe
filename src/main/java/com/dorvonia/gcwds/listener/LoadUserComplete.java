/*
 * Callback that receives a loaded User, or a failure described by a string.
 */
package com.dorvonia.gcwds.listener;

import com.dorvonia.gcwds.db.User;

public interface LoadUserComplete {
	void onSuccess(User user);
	void onFail(String contentFailure);
}
