/*
 * Runs the app-upgrade download as a singleton download manager. VersionLogic hands it a
 * VersionTask through setTask. When the base class calls onConnectOther, the first call stops the
 * download and asks the user, through a confirm dialog, whether to upgrade; later calls start or
 * stop based on the stored answer. A SUCCESS status passes the current task to
 * VersionLogic.downloadSuccess so the package is installed.
 */
package com.dorvonia.gcwds.logic;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.logic.version.VersionTask;
import com.dorvonia.gcwds.util.SystemInfo;
import com.dorvonia.lib.download.DownloadManager;
import com.dorvonia.lib.download.Status;
import com.dorvonia.lib.download.exceptions.TaskExistsException;

public class VersionDownloadManager extends DownloadManager {
	public static VersionDownloadManager instance;

	private VersionDownloadManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Creates the instance on the first call. Every call swaps in the given activity, so the
	 * upgrade dialog attaches to the most recent screen.
	 */
	public static VersionDownloadManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new VersionDownloadManager(activity);
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * Set when the dialog is shown and never reset, so the user is asked once for the life of the
	 * singleton; is_inquiry_result holds their answer.
	 */
	private boolean is_inquiry = false;
	private boolean is_inquiry_result = false;
	private Activity activity;
	private VersionTask task;

	/**
	 * 设置下载任务
	 */
	public void setTask(VersionTask task) {
		// If addTask throws TaskExistsException, the task field keeps its previous value.
		try {
			addTask(task);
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
				start();
			} else {
				stop();
			}
		} else {
			stop();
			if (activity != null && !activity.isFinishing()) {
				showDialog(activity);
			}
		}
	}

	@Override
	public void statusChanged(String id, Status newVal, Status oldVal) {
		if (newVal == Status.SUCCESS) {
			VersionLogic.downloadSuccess(task);
		}
	}

	static long last = 0;

	@Override
	public void progressChanged(String id, double progress, long downloadSize,
			long totalSize) {
		Log.i("progressChanged","progressChanged");
		if (Constant.DEBUG) {
			// In debug builds only, shows a toast each time the download grows by more than
			// 2,097,152 bytes. For example, with last at 0, a downloadSize of 2,100,000 shows a
			// toast and becomes the new last.
			if (downloadSize - last > 1024 * 1024 * 2) {
				last = downloadSize;
				SystemInfo.toast(DorvoniaApplication.getInstance(),
						"upgrade: download progress : " + progress);
			}
		}
	}

	private void showDialog(final Activity activity) {
		is_inquiry = true;
		new DialogLogic.ConfirmBuilder(activity)
				.setTitle(activity.getString(R.string.upgrade))
				.setMessage(activity.getString(R.string.sure_to_upgrade))
				.setConfirm(null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						is_inquiry_result = true;
						start();
						SystemInfo.toast(activity,
								activity.getString(R.string.updating));
					}
				}).setCancel(null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only records the answer; onConnectOther has already stopped the
						// download before showing the dialog.
						is_inquiry_result = false;
					}
				}).show();
	}
}
