/*
 * Callback pair for an operation that ends in success or a failure message.
 */
package com.dorvonia.gcwds.listener;

public interface CompleteListener {

    void onSuccess();

    void onFail(String msg);
}
