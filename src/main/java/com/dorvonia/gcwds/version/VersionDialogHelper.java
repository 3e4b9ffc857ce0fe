/*
 * Runs an upgrade flow that the user confirms, built on the inherited check and download routines.
 * showUpgradeDialog posts the server's version info to a main-looper Handler, which shows a
 * confirm dialog whose OK button calls download. download shows a progress dialog and fetches the
 * package on a worker thread. Each listener callback is turned back into a Handler message, so all
 * dialog changes happen on the main thread. The scVersion, progressDialog and downloadCancelled
 * fields are shared between the Handler branches and the download callbacks; success dismisses the
 * dialog and installs, and failure turns on a retry button.
 */
package com.dorvonia.gcwds.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.protocol.message.ScVersion;

import java.io.File;

public class VersionDialogHelper extends VersionHelper {
    public static final String TAG = "VersionDialogHelper";

    /**
     * These what codes pick the branch in handleMessage. Code on other threads only posts them and
     * never touches the dialogs directly.
     */
    public static final int MESSAGE_WHAT_SHOW_CONFIRM_DIALOG = 0;
    public static final int MESSAGE_WHAT_SHOW_PROGRESS_DIALOG = 1;
    public static final int MESSAGE_WHAT_UPDATE_PROGRESS_DIALOG = 2;
    public static final int MESSAGE_WHAT_DISMISS_PROGRESS_DIALOG = 3;
    public static final int MESSAGE_WHAT_RESET_PROGRESS_DIALOG = 4;

    public static final int REQUEST_CODE_INSTALL = 0;

    private Activity activity;
    private ScVersion scVersion;

    private ProgressDialog progressDialog;

    /**
     * volatile because the cancel button sets it on the main thread while onSuccess reads it on
     * the download thread. Cancelling does not stop the transfer; it only keeps the finished file
     * from being installed.
     */
    private volatile boolean downloadCancelled;

    /**
     * Bound to the main looper, so messages sent from the download thread are handled on the UI
     * thread, where dialogs are built and changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MESSAGE_WHAT_SHOW_CONFIRM_DIALOG:
                // Stored on the helper so that the OK listener, and later a retry, reuse the same
                // version info.
                VersionDialogHelper.this.scVersion = (ScVersion) msg.obj;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertDialog dialog = builder.create();
                dialog.setTitle(activity.getString(R.string.upgrade));
                dialog.setMessage(scVersion.description);
                dialog.setCancelable(false);
                // The cancel listener is empty: the dialog closes and nothing else happens.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(scVersion);

                    }
                });
                dialog.show();
                break;
            case MESSAGE_WHAT_SHOW_PROGRESS_DIALOG:
                // The progress dialog is built once and reused, so a retry shows the same dialog
                // with its cancel button and any retry button already set.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(activity.getString(R.string.upgrade));
                    progressDialog.setMessage(activity.getString(R.string.downloading));
                    progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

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
                    // arg1 carries the bytes read so far and arg2 the length the server announced,
                    // as packed in onProgress.
                    progressDialog.setProgress(msg.arg1);
                    progressDialog.setMax(msg.arg2);
                }
                break;
            // Reached only from onFail. progressDialog is set by then, because download posts the
            // show message before starting, and the Handler delivers messages in order. The retry
            // button restarts download with the stored version.
            case MESSAGE_WHAT_RESET_PROGRESS_DIALOG:
                scVersion = (ScVersion) msg.obj;
                progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.retry), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(scVersion);

                    }
                });
                // If the dialog is already on screen, its button view is fetched and its text and
                // visibility are set directly, so the retry option appears at once.
                if (progressDialog.isShowing()) {
                    Button retryButton = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (retryButton != null) {
                        retryButton.setText(activity.getString(R.string.retry));
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MESSAGE_WHAT_DISMISS_PROGRESS_DIALOG:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            }
        }

    };

    public VersionDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showUpgradeDialog(ScVersion scVersion) {
        Message msg = handler.obtainMessage(MESSAGE_WHAT_SHOW_CONFIRM_DIALOG, scVersion);
        handler.sendMessage(msg);
    }

    public void download(final ScVersion scVersion) {
        // Resetting the flag lets a retry after a cancel install again. The show message is posted
        // before the transfer starts, so it is queued ahead of any progress or failure message.
        downloadCancelled = false;
        handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_PROGRESS_DIALOG);
        // getFile deletes any old file at this path, so the download starts from an empty file.
        File destination = getFile(scVersion.version_name);
        download(scVersion.url, destination, new DownloadListener() {

            @Override
            public void onSuccess(File file) {
                // Dismiss is posted even when the user cancelled, so the dialog always closes
                // after a complete download.
                handler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS_DIALOG);
                if (!downloadCancelled) {
                    install(file, REQUEST_CODE_INSTALL);
                }
            }

            @Override
            public void onProgress(int downloadSize, int totalSize) {
                Message msg = handler.obtainMessage(MESSAGE_WHAT_UPDATE_PROGRESS_DIALOG, downloadSize, totalSize);
                handler.sendMessage(msg);
            }

            @Override
            public void onFail(String message) {
                // Carries scVersion so the retry button can restart the same download.
                Message msg = handler.obtainMessage(MESSAGE_WHAT_RESET_PROGRESS_DIALOG, scVersion);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Opens the file with a view intent of the package-archive MIME type. The request code comes
     * back to the activity's onActivityResult. Exceptions, such as no matching activity, are only
     * logged.
     */
    public void install(File file, int request) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            activity.startActivityForResult(intent, request);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

}
