/*
 * Holds the state of one download task (id, url, target path, byte counts and a Status) and drives
 * its life cycle. start runs the task's before step and, when that succeeds, launches a Downloader
 * thread. pause and pend stop that thread. Status changes go through setStatus, which reports them
 * to DownloadService and, on FAILED, SUCCESS or PAUSED, asks DownloadService to check the task's
 * type. setDownloadLength reports throttled progress and marks SUCCESS when the counts meet.
 */
package com.dorvonia.lib.download;

import android.text.TextUtils;
import android.util.Log;

import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.lib.download.exceptions.TaskNotExistsException;

import java.io.File;

public class DownloadItem {
    private static final String TAG = "DownloadItem";

    private String id;
    private String path;

    private long downloadLength = 0;
    private long totalLength = 0;

    private Status status;
    private String url;

    private DownloadTask task;
    private Downloader thread;
    /**
     * Time of the last progress report, used to send at most one per second.
     */
    private long ms = 0;

    public DownloadItem(DownloadTask task) {
        this.id = task.getTaskId();
        this.url = task.getUrl();
        this.path = task.getPath();
        this.task = task;
        // Links the task back to this item.
        this.task.setDownloadItem(this);

        // Only absolute paths are prepared here. An existing file's size becomes the starting
        // length, so an earlier partial file counts as already downloaded.
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            File file = new File(path);
            File parentDir = file.getParentFile();

            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            if (file.isFile()) {
                this.downloadLength = file.length();
            }
        }

        // Set directly, not through setStatus, so creation fires no status event.
        this.status = Status.PENDING;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String filePath) {
        if (filePath != null) {
            this.path = filePath;

            File file = new File(filePath);
            File parentDir = file.getParentFile();

            // Unlike the constructor, this accepts relative paths and tolerates a missing parent.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            if (file.isFile()) {
                this.downloadLength = file.length();
            }
        }
    }

    public Status getStatus() {
        return status;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return task.getType();
    }

    public boolean remove() throws TaskNotExistsException {
        return DownloadService.remove(task.getType(), id);
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;

        long cms = System.currentTimeMillis();

        // Progress is sent only when the total is known, the count has not passed it, and more
        // than 1000 ms have passed since the last report. For example, 500 of 2000 bytes gives
        // 0.25.
        if (totalLength > 0 && downloadLength <= totalLength && cms - ms > 1000) {
            ms = cms;

            DownloadService.progressChanged(task.getType(), id, downloadLength * 1.0 / totalLength, downloadLength, totalLength);
        }

        // Reaching the total marks success even when the throttle skipped the report. This also
        // holds while both counts are still 0.
        if (totalLength == downloadLength) {
            setStatus(Status.SUCCESS);
        }
    }

    public void setStatus(Status status) {
        Status oldStatus = this.status;
        this.status = status;

        // Listeners hear only real changes, but the check below runs even when the same status is
        // set again.
        if (oldStatus != status) {
            Log.e(TAG, "taskId: " + id + "status: " + oldStatus.name() + "->" + status.name());
            DownloadService.statusChanged(task.getType(), id, status, oldStatus);
        }

        if (status == Status.FAILED || status == Status.SUCCESS || status == Status.PAUSED) {
            DownloadService.check(task.getType());
        }
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean start() {
        // Running or completed items are refused. Any other status, such as PENDING, PAUSED or
        // FAILED, can start.
        switch (status) {
            case RUNNING:
            case SUCCESS:
                return false;
        }

        this.setStatus(Status.RUNNING);

        CompleteListener listener = new CompleteListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "before success");

                // A finished Thread cannot be restarted, so a new Downloader replaces a terminated
                // or absent one.
                if (thread == null || thread.getState() == Thread.State.TERMINATED) { // DEAD status
                    thread = new Downloader(DownloadItem.this);
                }

                Log.e(TAG, "thread status: " + thread.getState().name());

                // Only a NEW thread is started, so a repeated success call while it runs does not
                // start it twice.
                if (thread.getState() == Thread.State.NEW)
                    thread.start();
            }

            @Override
            public void onFail(String error) {
                // A failed before step ends the item as FAILED, which also triggers the type
                // check.
                DownloadItem.this.setStatus(Status.FAILED);
                Log.e(TAG, "before fail: " + error);
            }
        };

        Log.e(TAG, "on before");
        task.before(this,listener);
        return true;
    }

    public boolean pause() {
        if (status != Status.RUNNING) {
            return false;
        }

        if (thread != null) {
            thread.tryStop();
            // Dropping the reference makes the next start build a fresh Downloader.
            thread = null;
        }

        setStatus(Status.PAUSED);

        return true;
    }

    public boolean pend() {
        // Any item that is not pending, even a finished one, can be put back to PENDING.
        if (status == Status.PENDING) {
            return false;
        }

        if (thread != null) {
            thread.tryStop();
            thread = null;
        }

        setStatus(Status.PENDING);

        return true;
    }

    public String getId() {
        return id;
    }
}
