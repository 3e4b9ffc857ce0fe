/*
 * Abstract base for activities that gives every subclass a fixed setup order, usage analytics and
 * a progress dialog driven by messages. onCreate calls init, which runs loadViewLayout, then
 * findViewById, then setListener. Showing and hiding the dialog only post SHOW_PROGRESS or
 * HIDE_PROGRESS messages to progressHandler, so the dialog changes later on that handler's thread,
 * not during the call. The handler holds the single current dialog and a pending cancel listener
 * that later dialogs pick up. onResume and onPause report the page start and end to MobclickAgent
 * under the subclass's simple name.
 */
package com.dorvonia.gcwds.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.debug.Console;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends Activity {
	/** 常量 */
	public static final int SHOW_PROGRESS = 100;
	public static final int HIDE_PROGRESS = 200;
	public static final String BUNDLE_JUMP = "bundle_jump";
	/** 变量 */
	public Context baseContext = BaseActivity.this;

	/** 操作 */
	public HandlerExtension progressHandler = new HandlerExtension(this);

	/**
	 * Acts only on a dialog that already exists; showing is asynchronous, so calling this right
	 * after showProgress() usually finds null and does nothing.
	 */
	public void setProgressCancelable(boolean cancelable) {
		if (this.progressHandler.getProgressDialog() != null) {
			this.progressHandler.getProgressDialog().setCancelable(cancelable);
		}
	}

	/** 显示和隐藏 */
	public void showProgress() {
		Message progressMsg = new Message();
		progressMsg.what = SHOW_PROGRESS;

		this.progressHandler.sendMessage(progressMsg);
	}

	public void showProgress(String txt) {
		Message progressMsg = new Message();
		progressMsg.what = SHOW_PROGRESS;
		// A null txt makes the handler fall back to the please_wait text.
		progressMsg.obj = txt;

		this.progressHandler.sendMessage(progressMsg);
	}

	public void showProgress(int id) {
		Message progressMsg = new Message();
		progressMsg.what = SHOW_PROGRESS;
		// The resource is resolved to a string now, so the handler receives text, not an id.
		progressMsg.obj = getString(id);

		this.progressHandler.sendMessage(progressMsg);
	}

	public void showProgress(final boolean cancelable) {
		Message progressMsg = new Message();
		progressMsg.what = SHOW_PROGRESS;

		this.progressHandler.sendMessage(progressMsg);
		// Queued behind the show, so the flag reaches the dialog that it makes.
		this.progressHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressHandler.getProgressDialog() != null) {
					progressHandler.getProgressDialog().setCancelable(cancelable);
				}
			}
		});
	}

	public void hideProgress() {
		Message progressMsg = new Message();
		progressMsg.what = HIDE_PROGRESS;

		this.progressHandler.sendMessage(progressMsg);
	}

	/**
	 * With no dialog yet the listener is stored and applied to each dialog shown later; with a
	 * dialog open it goes only to that one and is not stored.
	 */
	public void setProgressCancelListener(DialogInterface.OnCancelListener cancelListener) {
		if (progressHandler.getProgressDialog() == null) {
			progressHandler.listener = cancelListener;
		} else {
			progressHandler.getProgressDialog().setCancelable(true);
			progressHandler.getProgressDialog().setOnCancelListener(cancelListener);
		}
	}

	/** 生命周期 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 创建
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the hooks run on a created activity; setListener comes last
		// so it can use the views found in findViewById.
		this.init();
	}

	@Override
	protected void onDestroy() {// 销毁
		// Queued before teardown; the handler acts on it only while its weak reference to the
		// activity is still alive.
		hideProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(getClass().getSimpleName()); //统计页面
	    MobclickAgent.onPause(this);  
	}
	
	/** 方法 */
	private void init() {
		this.loadViewLayout();
		this.findViewById();
		this.setListener();
	}

	public void hideSoftKeyboard() {
		// peekDecorView returns null when the window has no decor view yet, and then nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 抽象方法 */
	public abstract void loadViewLayout();

	public abstract void findViewById();

	public abstract void setListener();
	
	/** 辅助方法 */
	private static class HandlerExtension extends Handler {
		private ProgressDialog progressDialog;
		/**
		 * Held weakly so pending messages do not keep the activity reachable; once it is
		 * collected, every message is ignored.
		 */
		private WeakReference<Activity> weakReference;
		public DialogInterface.OnCancelListener listener;

		public HandlerExtension(Activity activity) {
			this.weakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = weakReference.get();
			if (null != activity) {
				if (HIDE_PROGRESS == msg.what) {
					try {
						if (this.progressDialog != null) {
							this.progressDialog.dismiss();
							this.progressDialog = null;
						}
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				} else if (SHOW_PROGRESS == msg.what) {
					// A new show replaces the open dialog, so at most one progress dialog exists
					// at a time.
					if (this.progressDialog != null) {
						this.progressDialog.dismiss();
						this.progressDialog = null;
					}

					try {
						if (msg.obj == null) {
							this.progressDialog = ProgressDialog.show(activity, null, activity.getText(R.string.please_wait) + "...",
									true);
						} else {
							this.progressDialog = ProgressDialog.show(activity, null, (String) msg.obj, true);
						}

						// Dialogs are made cancelable whether or not a listener is set; a stored
						// listener is attached as well.
						if (this.listener == null) {
							this.progressDialog.setCancelable(true);
						} else {
							this.progressDialog.setCancelable(true);
							this.progressDialog.setOnCancelListener(listener);
						}
					} catch (Exception localException) {
						Console.printStackTrace(localException);
					}
				}
			}
		}

		public ProgressDialog getProgressDialog() {
			return this.progressDialog;
		}
	}
}
