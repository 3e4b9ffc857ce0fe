/*
 * Base for a download queue of one type. Each subclass names its type, and every call is forwarded
 * to DownloadService keyed by that type. The constructor registers the manager with
 * DownloadService, and the flag stops register and unregister from repeating.
 */
package com.dorvonia.lib.download;

import com.dorvonia.lib.download.exceptions.TaskExistsException;
import com.dorvonia.lib.download.exceptions.TaskNotExistsException;

public abstract class DownloadManager {

    private boolean isRegistered = false;

    protected DownloadManager() {
        register();
    }

    /**
     * Returns true whether the task was added or was already present. The type is stamped on the
     * task before it is queued.
     */
    public final boolean addTask(DownloadTask task) throws TaskExistsException {
        if (!DownloadService.exists(getType(), task.getTaskId())) {
            task.setType(getType());
            DownloadService.add(getType(), task.getTaskId(), task);
        }
        return true;
    }

    public abstract String getType();

    /**
     * Returns false when no task with that id exists for this type.
     */
    public final boolean removeTask(DownloadTask task) throws TaskNotExistsException {
        if (DownloadService.exists(getType(), task.getTaskId())) {
            return DownloadService.remove(getType(), task.getTaskId());
        }
        return false;
    }

    public final void start() {
        DownloadService.start(getType());
    }

    public final void stop() {
        DownloadService.stop(getType());
    }

    public final void register() {
        if (!isRegistered) {
            DownloadService.register(this);
            isRegistered = true;
        }
    }

    public final void unregister() {
        if (isRegistered) {
            DownloadService.unregister(this);
            isRegistered = false;
        }
    }

    /**
     * Default network hooks stop on disconnect, start on Wi-Fi and do nothing on other networks.
     * Subclasses may override them.
     */
    public void onDisconnect() {
        stop();
    }

    public void onConnectWifi() {
        start();
    }

    public void onConnectOther() {

    }

    /**
     * Empty by default; subclasses override these to follow status and progress.
     */
    public void statusChanged(String taskId, Status newStatus, Status oldStatus) {

    }

    public void progressChanged(String taskId, double percentage, long downloadSize, long totalSize) {

    }
}
