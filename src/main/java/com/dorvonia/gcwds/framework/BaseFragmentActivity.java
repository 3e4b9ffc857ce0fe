/*
 * Progress-dialog support for FragmentActivity subclasses, driven like the plain-activity base by
 * SHOW_PROGRESS and HIDE_PROGRESS messages. These go to a handler that holds the current dialog
 * and an optional cancel listener. Unlike that base, it adds no setup hooks or analytics. Its
 * dialogs cannot be cancelled unless a cancel listener has been stored first.
 */
package com.dorvonia.gcwds.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.dorvonia.gcwds.R;

import java.lang.ref.WeakReference;

public class BaseFragmentActivity extends FragmentActivity {
	/** 常量 */
	public static final int SHOW_PROGRESS = 100;
	public static final int HIDE_PROGRESS = 200;
	public static final String BUNDLE_JUMP = "bundle_jump";
	/** 变量 */
	public Context baseContext = BaseFragmentActivity.this;
	/**
	 * Overwritten by each show or hide call; it holds only the most recently sent message.
	 */
	public Message progressMsg;

	/** 操作 */
	public HandlerExtension progressHandler = new HandlerExtension(baseContext);

	/** 生命周期 */
	@Override
	protected void onDestroy() {// 销毁
		// Closes the dialog at once instead of waiting for the queued hide; the handler's field
		// stays set until that message is handled.
		if (progressHandler.getProgressDialog() != null) {
			progressHandler.getProgressDialog().dismiss();
		}
		hideProgress();
		super.onDestroy();
	}

	/** 显示和隐藏 */
	public void showProgress() {
		this.progressMsg = new Message();
		this.progressMsg.what = SHOW_PROGRESS;

		this.progressHandler.sendMessage(progressMsg);
	}

	public void showProgress(String txt) {
		this.progressMsg = new Message();
		this.progressMsg.what = SHOW_PROGRESS;
		this.progressMsg.obj = txt;

		this.progressHandler.sendMessage(progressMsg);
	}

	public void showProgress(int id) {
		this.progressMsg = new Message();
		this.progressMsg.what = SHOW_PROGRESS;
		this.progressMsg.obj = getString(id);

		this.progressHandler.sendMessage(progressMsg);
	}

	public void hideProgress() {
		this.progressMsg = new Message();
		this.progressMsg.what = HIDE_PROGRESS;

		this.progressHandler.sendMessage(progressMsg);
	}

	/**
	 * Before any dialog exists the listener is kept for every later dialog; otherwise it goes only
	 * to the open one.
	 */
	public void setProgressCancelListener(DialogInterface.OnCancelListener cancelListener) {
		if (progressHandler.getProgressDialog() == null) {
			progressHandler.listener = cancelListener;
		} else {
			progressHandler.getProgressDialog().setCancelable(true);
			progressHandler.getProgressDialog().setOnCancelListener(cancelListener);
		}
	}

	/** 辅助方法 */
	private static class HandlerExtension extends Handler {
		private ProgressDialog progressDialog;
		private WeakReference<Context> weakReference;
		public DialogInterface.OnCancelListener listener;

		public HandlerExtension(Context context) {
			this.weakReference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context baseContext = weakReference.get();

			if (null != baseContext) {
				// Every message, show or hide, dismisses the current dialog first; a hide message
				// does nothing more, and the reference is cleared.
				if (this.progressDialog != null) {
					this.progressDialog.dismiss();
					this.progressDialog = null;
				}

				if (SHOW_PROGRESS == msg.what) {
					// A null obj, as sent by showProgress(), shows the please_wait text followed
					// by "...".
					if (msg.obj == null) {
						this.progressDialog = ProgressDialog.show(baseContext, null, baseContext.getText(R.string.please_wait) + "...",
								true);
					} else {
						this.progressDialog = ProgressDialog.show(baseContext, null, (String) msg.obj, true);
					}

					// No listener means the user cannot dismiss the dialog with Back or an outside
					// tap.
					if (this.listener == null) {
						this.progressDialog.setCancelable(false);
					} else {
						this.progressDialog.setCancelable(true);
						this.progressDialog.setOnCancelListener(listener);
					}
				}
			}
		}

		public ProgressDialog getProgressDialog() {
			return this.progressDialog;
		}
	}
}
