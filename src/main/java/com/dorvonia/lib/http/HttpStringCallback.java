/*
 * Receives the outcome of an HTTP request; onStart and onFinish do nothing unless overridden.
 */
package com.dorvonia.lib.http;

public abstract class HttpStringCallback {
    public abstract void onSuccess(int status, java.lang.String response);
    
    public abstract void onFailure(int status, java.lang.String response, Throwable e);

    public void onStart() {}
    
    public void onFinish() {}
}
