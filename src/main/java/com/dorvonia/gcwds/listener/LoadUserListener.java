/*
 * Delivers a loaded User on success, or a failure message.
 */
package com.dorvonia.gcwds.listener;

import com.dorvonia.gcwds.data.User;

public interface LoadUserListener {

    void onSuccess(User msg);

    void onFail(String msg);
}
