/*
 * Describes one download through its id, target path and URL; the type and owning DownloadItem are
 * set from outside, and before is a hook that succeeds at once by default.
 */
package com.dorvonia.lib.download;

import com.dorvonia.gcwds.listener.CompleteListener;

public abstract class DownloadTask {

	public abstract String getTaskId();

	public abstract String getPath();

	public abstract String getUrl();
	
	private DownloadItem downloadItem;
	
	private String type;
	
	public final void setType(String type) {
		this.type = type;
	}
	
	public final String getType() {
		return type;
	}
	
	public void before(DownloadItem downloadItem,CompleteListener listener) {
		listener.onSuccess();
	}

	public DownloadItem getDownloadItem() {
		return downloadItem;
	}

	public void setDownloadItem(DownloadItem downloadItem) {
		this.downloadItem = downloadItem;
	}
	
}
