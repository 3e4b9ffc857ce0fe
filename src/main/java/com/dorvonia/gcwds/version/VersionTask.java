/*
 * Holds the save path, URL and id of one version download and returns them to the library
 * DownloadManager through its getters; VersionLogic creates it with the id "version".
 */
package com.dorvonia.gcwds.version;

import com.dorvonia.lib.download.DownloadTask;

public class VersionTask extends DownloadTask {
    private String save_path;
    private String url;
    private String task_id;

    public VersionTask(String save_path, String url, String task_id) {
        this.save_path = save_path;
        this.url = url;
        this.task_id = task_id;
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
