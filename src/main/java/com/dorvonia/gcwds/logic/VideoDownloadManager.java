/*
 * Video download manager, created once on first use, that keeps a map of VideoTask objects by id
 * and persists it in SharedPreferences as a single string. Each task's serialize() output is
 * followed by the separator. On construction the saved tasks are parsed back, and incomplete ones
 * are handed to the base DownloadManager. Status changes mark finished tasks complete, save all
 * tasks and refresh the attached UI; progress changes only refresh the UI.
 */
package com.dorvonia.gcwds.logic;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.manager.SettingManager;
import com.dorvonia.gcwds.logic.video.VideoTask;
import com.dorvonia.lib.download.DownloadManager;
import com.dorvonia.lib.download.DownloadService;
import com.dorvonia.lib.download.Status;
import com.dorvonia.lib.download.exceptions.TaskExistsException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoDownloadManager extends DownloadManager {

    private static final String TAG = "VideoDownloadManager";

    public static final String file_name = "DownloadTask";

    public static final String key = "key";

    public static final String spliter = "/@@/";

    public static VideoDownloadManager instance;

    private DownloadService.DownloadUi ui;

    /**
     * Holds completed tasks too, for listing; only incomplete ones are passed to the base manager.
     */
    private HashMap<String, VideoTask> tasks = new HashMap<String, VideoTask>();

    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    private VideoDownloadManager() {
        loadAllTasks();
    }

    public void saveAllTasks() {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(file_name, 0);
        // Example: tasks serialized as "a" and "b" give "a/@@/b/@@/". Order follows HashMap
        // iteration.
        StringBuffer sb = new StringBuffer();
        for (String key : tasks.keySet()) {
            VideoTask task = tasks.get(key);
            sb.append(task.serialize());
            sb.append(spliter);
        }
        Log.e(TAG, "saving: " + sb.toString());
        // commit writes synchronously, and only its result is logged.
        if (sp.edit().putString(VideoDownloadManager.key, sb.toString()).commit()) {
            Log.e(TAG, "save video download task success");
        } else {
            Log.e(TAG, "save video download task fail");
        }
    }

    private void loadAllTasks() {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(file_name, 0);
        String str = sp.getString(VideoDownloadManager.key, "");
        // split takes a regular expression; this separator has no special characters, so it
        // matches literally. Trailing empty pieces are dropped, and an empty stored string yields
        // one empty piece, which is skipped.
        String[] arr = str.split(spliter);
        Log.e(TAG, "load: " + str + ", length: " + arr.length);
        for (int i = 0; i < arr.length; i++) {
            // An entry that fails to parse is logged and skipped; the rest still load.
            try {
                if (!TextUtils.isEmpty(arr[i])) {
                    VideoTask task = VideoTask.unserialize(arr[i]);
                    tasks.put(task.getTaskId(), task);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        Iterator<Map.Entry<String, VideoTask>> iter = tasks.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, VideoTask> entry = iter.next();
            addToDownload(entry.getValue());
        }
    }

    /**
     * Completed tasks stay only in the map; a TaskExistsException from the base manager is just
     * logged.
     */
    private void addToDownload(VideoTask task) {
        if (task.isComplete() == false) {
            try {
                Log.d(TAG, "try to add task: " + task.getTaskId());
                super.addTask(task);
            } catch (TaskExistsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getType() {
        return "video";
    }

    @Override
    public void onConnectOther() {
        // With the Wi-Fi-only download setting on, this event stops downloading; otherwise it
        // starts it.
        if (SettingManager.getInstance().getWifiDownload()) {
            this.stop();
        } else {
            this.start();
        }
    }

    @Override
    public void statusChanged(String id, Status status, Status old) {
        Log.i("statusChanged", id);
        // Only a SUCCESS status for a known id marks the task complete. Every status change still
        // rewrites the saved tasks.
        if(status == Status.SUCCESS && tasks.containsKey(id)) {
            tasks.get(id).setComplete(true);
            // 设置状态为已完成
            tasks.put(id, tasks.get(id));
        }
        saveAllTasks();
        refresh();
    }

    @Override
    public void progressChanged(String id, double progress, long downloadSize, long totalLength) {
        Log.i("progressChanged", id + "--------" + progress);
        refresh();
    }

    public void addTask(VideoTask task) throws TaskExistsException {
        String taskId = task.getTaskId();
        // Checks this manager's own map and throws before any change, so stored data stays
        // untouched.
        if (tasks.containsKey(taskId)) {
            throw new TaskExistsException();
        } else {
            tasks.put(taskId, task);
            addToDownload(task);
            saveAllTasks();
        }
    }

    public HashMap<String, VideoTask> getAll() {
        return this.tasks;
    }

    /**
     * Removes the task from the map and storage only; this method does not touch the base
     * manager's download.
     */
    public void removeTask(String id) {
        tasks.remove(id);
        saveAllTasks();
    }

    public void refresh() {
        if (ui != null) {
            ui.refresh();
        }
    }

    public void setUi(DownloadService.DownloadUi ui) {
        this.ui = ui;
    }
}
