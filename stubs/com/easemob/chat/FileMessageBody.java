/*
 * Stand-in for the Easemob chat SDK's FileMessageBody (com.easemob.chat), part of the small chat client
 * in stubs/com/easemob: a body whose file is uploaded to the chat relay when sent and fetched from it
 * when received. JSON on the wire: {"fileName": ..., "url": "/chat/files/ID"}; the device db adds
 * "localUrl". A received file is fetched in the background; the download callback hears how it ends.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileMessageBody extends MessageBody {
	String fileName;
	String localUrl;
	String remoteUrl;
	private EMCallBack downloadCallback;
	/** 0 while not fetched, 1 fetched, -1 failed. */
	private int downloadState;
	private int downloadError;
	private String downloadMessage;

	FileMessageBody(File f) {
		fileName = f.getName();
		localUrl = f.getAbsolutePath();
	}

	FileMessageBody(JSONObject json, boolean local) {
		fileName = json.optString("fileName", null);
		remoteUrl = RelayClient.absolute(json.optString("url", null));
		if (local) {
			localUrl = json.optString("localUrl", null);
		}
	}

	public void setDownloadCallback(EMCallBack cb) {
		final int state;
		synchronized (this) {
			downloadCallback = cb;
			state = downloadState;
		}
		if (cb != null && state != 0) {
			// already over: tell the new callback at once, on a background thread as always
			final EMCallBack callback = cb;
			new Thread("chat-download-callback") {
				public void run() {
					if (state > 0) {
						callback.onSuccess();
					} else {
						callback.onError(downloadError, downloadMessage);
					}
				}
			}.start();
		}
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String s) {
		localUrl = s;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	synchronized EMCallBack downloadCallback() {
		return downloadCallback;
	}

	/** Marks the fetch as over and tells the callback. */
	void downloadDone(boolean ok, int code, String message) {
		EMCallBack cb;
		synchronized (this) {
			downloadState = ok ? 1 : -1;
			downloadError = code;
			downloadMessage = message;
			cb = downloadCallback;
		}
		if (cb != null) {
			if (ok) {
				cb.onSuccess();
			} else {
				cb.onError(code, message);
			}
		}
	}

	synchronized void downloadRestart() {
		downloadState = 0;
	}

	@Override
	JSONObject toJson(boolean local) throws JSONException {
		JSONObject json = new JSONObject().put("fileName", fileName);
		if (remoteUrl != null) {
			json.put("url", RelayClient.relative(remoteUrl));
		}
		if (local && localUrl != null) {
			json.put("localUrl", localUrl);
		}
		return json;
	}
}
