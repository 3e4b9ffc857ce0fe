/*
 * Drives the upgrade flow on screen: a confirmation dialog, a horizontal progress dialog during
 * the download, installation of the downloaded file, and a retry prompt when the download fails.
 * All dialog work happens in a Handler bound to the main looper; the download callbacks arrive on
 * a background thread and only post messages to it. The downloadCancelled flag, set by the
 * progress dialog's cancel button, is read from both threads. It only decides what happens after
 * the transfer ends, either suppressing installation or suppressing the retry prompt.
 */
package com.dorvonia.gcwds.logic.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.protocol.message.ScVersion;

import java.io.File;

public class VersionDialogHelper extends VersionHelper {

	public static final String TAG = "VersionDialogHelper";

	public static final int REQUEST_CODE_INSTALL = 0;

	public static final int MESSAGE_WHAT_SHOW_CONFIRM_DIALOG = 0;

	public static final int MESSAGE_WHAT_SHOW_PROGRESS_DIALOG = 1;

	public static final int MESSAGE_WHAT_UPDATE_PROGRESS_DIALOG = 2;

	public static final int MESSAGE_WHAT_DISMISS_PROGRESS_DIALOG = 3;

	public static final int MESSAGE_WHAT_RESET_PROGRESS_DIALOG = 4;

	private Activity activity;

	private Handler handler;

	private ProgressDialog progressDialog;

	private ScVersion scVersion;

	/**
	 * Volatile because the main thread writes it and the download thread reads it.
	 */
	private volatile boolean downloadCancelled;

	public VersionDialogHelper(Activity activity) {
		super();
		// The handler reads the activity field when a message is handled, not when the handler is
		// created, so assigning the field after this point still serves later messages.
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
				case MESSAGE_WHAT_SHOW_CONFIRM_DIALOG:
					// The version is kept so the OK button downloads this same release; the cancel
					// button only closes the dialog.
					scVersion = (ScVersion) m.obj;
					AlertDialog confirmDialog = new AlertDialog.Builder(
							VersionDialogHelper.this.activity).create();
					confirmDialog.setTitle(VersionDialogHelper.this.activity
							.getString(R.string.upgrade));
					confirmDialog.setMessage(scVersion.description);
					confirmDialog.setCancelable(false);
					confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							VersionDialogHelper.this.activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							VersionDialogHelper.this.activity.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									download(scVersion);
								}
							});
					confirmDialog.show();
					break;
				case MESSAGE_WHAT_SHOW_PROGRESS_DIALOG:
					// Created once and reused across retries, so its title, message and cancel
					// button are set only the first time it is shown.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(
								VersionDialogHelper.this.activity);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setCancelable(false);
						progressDialog
								.setTitle(VersionDialogHelper.this.activity
										.getString(R.string.upgrade));
						progressDialog
								.setMessage(VersionDialogHelper.this.activity
										.getString(R.string.downloading));
						progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, VersionDialogHelper.this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadCancelled = true;
							}
						});
					}
					progressDialog.show();
					break;
				case MESSAGE_WHAT_UPDATE_PROGRESS_DIALOG:
					if (progressDialog != null) {
						// arg1 is the number of bytes downloaded and arg2 the content length; for
						// example, 512 and 2048 show the bar a quarter full.
						progressDialog.setProgress(m.arg1);
						progressDialog.setMax(m.arg2);
					}
					break;
				case MESSAGE_WHAT_DISMISS_PROGRESS_DIALOG:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				case MESSAGE_WHAT_RESET_PROGRESS_DIALOG:
					// Reached when a transfer fails. If the user had cancelled, the progress
					// dialog is only closed; otherwise the retry button restarts download with the
					// stored version.
					scVersion = (ScVersion) m.obj;
					progressDialog.dismiss();
					if (downloadCancelled) {
						break;
					}
					new AlertDialog.Builder(VersionDialogHelper.this.activity)
							.setTitle(VersionDialogHelper.this.activity.getString(R.string.upgrade))
							.setCancelable(false)
							.setNegativeButton(VersionDialogHelper.this.activity.getString(R.string.cancel), null)
							.setPositiveButton(VersionDialogHelper.this.activity.getString(R.string.retry), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(scVersion);
						}
					}).show();
					break;
				default:
					break;
				}
				;
			}
		};
		this.activity = activity;
	}

	public void showUpgradeDialog(ScVersion scVersion) {
		handler.sendMessage(handler.obtainMessage(
				MESSAGE_WHAT_SHOW_CONFIRM_DIALOG, scVersion));
	}

	public void download(final ScVersion scVersion) {
		// Cleared before each attempt so a cancel from an earlier attempt does not block this
		// attempt's install.
		downloadCancelled = false;
		handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_PROGRESS_DIALOG);
		// getFile deletes any leftover file with the same name, so each attempt writes from empty.
		File destination = getFile(scVersion.version_name);
		download(scVersion.url, destination, new DownloadListener() {
			@Override
			public void onSuccess(File file) {
				handler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS_DIALOG);
				// The transfer has already run to completion at this point; a cancel only skips
				// installation.
				if (!downloadCancelled) {
					install(file, REQUEST_CODE_INSTALL);
				}
			}

			@Override
			public void onProgress(int current, int length) {
				handler.sendMessage(handler.obtainMessage(
						MESSAGE_WHAT_UPDATE_PROGRESS_DIALOG, current, length));
			}

			@Override
			public void onFail(String msg) {
				handler.sendMessage(handler.obtainMessage(
						MESSAGE_WHAT_RESET_PROGRESS_DIALOG, scVersion));
			}
		});
	}

	public void install(File file, int request) {
		try {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// The new-task flag and the package-archive type hand the file to the system
			// installer. If it cannot be started, for example because no activity handles the
			// intent, the error is only logged.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			activity.startActivityForResult(intent, request);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
}
