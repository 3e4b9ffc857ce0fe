/*
 * Empty base for CompleteListener that adds a typed onSuccess(T), so subclasses override only what
 * they need.
 */
package com.dorvonia.gcwds.listener;

public abstract class LoadCompleteAdapter<T> implements CompleteListener {
    @Override
    public void onSuccess() {
    }

    public void onSuccess(T obj) {
    }

    @Override
    public void onFail(String msg) {

    }
}
