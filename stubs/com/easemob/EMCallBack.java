/*
 * Stand-in for the Easemob chat SDK's EMCallBack (com.easemob), part of the small chat client in
 * stubs/com/easemob that talks to the backend stand-in's chat relay. Calls arrive on background threads.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
