/*
 * Download task whose save path, URL and id are fixed at construction and returned unchanged by
 * the overridden getters.
 */
package com.dorvonia.gcwds.logic.version;

import com.dorvonia.lib.download.DownloadTask;

public class VersionTask extends DownloadTask {

	private String save_path;
	private String url;
	private String task_id;
	
	public VersionTask(String aSavePath, String aUrl, String aTaskId) {
		save_path = aSavePath;
		url = aUrl;
		task_id = aTaskId;
	}
	
	@Override
	public String getTaskId() {
		return task_id;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getPath() {
		return save_path;
	}

}
