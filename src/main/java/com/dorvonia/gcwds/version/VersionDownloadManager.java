/*
 * Adapts the library download manager to the single version package. One shared instance holds one
 * VersionTask. The first time onConnectOther is called, it stops the transfer and asks the user
 * before starting; on SUCCESS it hands over to VersionLogic.downloadSuccess, which installs the
 * file. getInstance swaps in the caller's activity on each call, so the dialog opens on the
 * current screen.
 */
package com.dorvonia.gcwds.version;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.lib.download.DownloadManager;
import com.dorvonia.lib.download.Status;
import com.dorvonia.lib.download.exceptions.TaskExistsException;

public class VersionDownloadManager extends DownloadManager {
    public static VersionDownloadManager instance;
    private Activity activity;

    private VersionTask task;

    private VersionDownloadManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Created lazily without locking. Each call replaces the stored activity with the caller's.
     */
    public static VersionDownloadManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new VersionDownloadManager(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * is_inquiry records that the confirm dialog has been shown, and is_inquiry_result records the
     * answer. After the first prompt, later onConnectOther calls start or stop by that answer
     * instead of asking again.
     */
    private boolean is_inquiry = false;
    private boolean is_inquiry_result = false;

    /**
     * addTask throws TaskExistsException when the id is already registered. Since VersionLogic
     * always uses the id "version", a second call keeps the first task and leaves this.task
     * unchanged.
     */
    public void setTask(VersionTask task) {
        try {
            this.addTask(task);
            this.task = task;
        } catch (TaskExistsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getType() {
        return "version";
    }

    @Override
    public void onConnectOther() {
        super.onConnectOther();
        if (is_inquiry) {
            if (is_inquiry_result) {
                this.start();
            } else {
                this.stop();
            }
        } else {
            this.stop();
            if (activity != null && !activity.isFinishing()) {
                showDialog(activity);
            }
        }
    }

    @Override
    public void statusChanged(String id, Status status, Status status2) {
        // Only the first status argument is checked, and only SUCCESS is acted on.
        if (status == Status.SUCCESS) {
            VersionLogic.downloadSuccess(task);
        }
    }

    /**
     * Byte count at the last debug toast. With DEBUG on, a toast appears each time more than
     * 2,097,152 bytes have arrived since then. For example, a toast at 2,100,000 sets last, and
     * the next one needs more than 4,197,152.
     */
    static long last = 0;

    @Override
    public void progressChanged(String id, double r, long downloadSize, long totalSize) {
        Log.i("progressChanged", "progressChanged");
        if (Constant.DEBUG) {
            if (downloadSize - last > 1024 * 1024 * 2) {
                last = downloadSize;
                UserToast.show("upgrade: download progress : " + r);
            }
        }
    }

    private void showDialog(final Activity activity) {
        is_inquiry = true;
        new DialogBuilder.AlertConfirmDialogBuilder(activity).setTitle(activity.getString(R.string.upgrade))
                .setMessage(activity.getString(R.string.sure_to_upgrade)).setPositiveButton(null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        is_inquiry_result = true;
                        start();
                        UserToast.show(activity.getString(R.string.updating));
                    }
                }).setNegativeButton(null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        is_inquiry_result = false;
                    }
                }).show();
    }
}
