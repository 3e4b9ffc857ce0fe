/*
 * Singleton download manager of type "version" built on the library DownloadManager. It holds one
 * VersionTask and ties its events to the upgrade flow. It asks the user once before downloading,
 * and when the base class calls onConnectOther it resumes or stops the task according to that
 * answer. A finished download is forwarded to VersionLogic.
 */
package com.dorvonia.gcwds.logic.version;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.logic.DialogLogic;
import com.dorvonia.gcwds.util.SystemInfo;
import com.dorvonia.lib.download.DownloadManager;
import com.dorvonia.lib.download.Status;
import com.dorvonia.lib.download.exceptions.TaskExistsException;

public class VersionDownloadManager extends DownloadManager {

	public static VersionDownloadManager instance;

	static long last = 0;

	private Activity activity;

	private VersionTask task;

	/**
	 * Each call rebinds the activity, so dialogs are shown on the most recent activity passed in.
	 */
	public static VersionDownloadManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new VersionDownloadManager(activity);
		}
		instance.activity = activity;
		return instance;
	}

	private VersionDownloadManager(Activity activity) {
		this.activity = activity;
	}

	public void setTask(VersionTask task) {
		try {
			// If the library reports the task already exists, the exception is printed and task
			// keeps its previous value.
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

	/**
	 * 询问获取升级文件，或网络切换时执行
	 */

	private boolean is_inquiry = false;
	private boolean is_inquiry_result = false;

	@Override
	public void onConnectOther() {
		super.onConnectOther();
		// Once the user has been asked, the stored answer decides. Before that, the task is
		// stopped and the question is shown, but only while the activity is still alive.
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
	public void statusChanged(String type, Status status, Status old) {
		if (status == Status.SUCCESS) {
			VersionLogic.downloadSuccess(task);
		}
	}

	@Override
	public void progressChanged(String id, double progress,
			long complete_size, long total_length) {

		Log.i("progressChanged", "progressChanged");

		// Debug-only toast about every 2 MiB: with last at 0, a complete_size of 3,000,000 exceeds
		// 2,097,152, so it toasts and moves last up, and the next toast needs more than 5,097,152.
		// last is static, so it carries across instances.
		if (Constant.DEBUG && complete_size - last > 1024 * 1024 * 2) {
			last = complete_size;
			SystemInfo.toast(DorvoniaApplication.getInstance(),
					"upgrade: download progress : " + progress);
		}
	}

	private void showDialog(final Activity activity) {
		// Set before the user answers, so an onConnectOther call while the dialog is open sees a
		// false result and stops the task.
		is_inquiry = true;
		new DialogLogic.ConfirmBuilder(activity).setTitle(activity.getString(R.string.upgrade))
				.setMessage(activity.getString(R.string.sure_to_upgrade))
				.setConfirm(null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						is_inquiry_result = true;
						start();
						SystemInfo.toast(activity, activity.getString(R.string.updating));
					}
				}).setCancel(null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						is_inquiry_result = false;
					}
				}).show();

	}
}
