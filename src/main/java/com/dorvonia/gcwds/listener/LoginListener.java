/*
 * Single callback fired when a login succeeds.
 */
package com.dorvonia.gcwds.listener;

public interface LoginListener {
    void onSuccess();

}
