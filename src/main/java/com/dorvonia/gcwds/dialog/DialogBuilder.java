/*
 * Builds a custom-styled prompt dialog. The setters on AlertPromptDialogBuilder only store the
 * title, message, button texts and listeners. show() later reads them all on the main thread to
 * create an AlertDialog, replace its content with dialog_alert and set up each view. show() and
 * dismiss() both post to one shared main-looper Handler, so they can be called from any thread and
 * run in call order. A setter called after show() is posted but before it runs still takes effect.
 * AlertConfirmDialogBuilder presets a default message and a no-op negative listener so that the
 * cancel button appears.
 */
package com.dorvonia.gcwds.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.helper.UnitHelper;

public class DialogBuilder {

	/**
	 * Bound to the main looper so that the view work in show() and dismiss() runs on the UI
	 * thread, in the order it was posted.
	 */
	private static final Handler EVENT_HANDLER = new Handler(Looper.getMainLooper());
	
	/**
	 * 简单的确认对话框
	 */
	public static class AlertConfirmDialogBuilder extends AlertPromptDialogBuilder {

		/**
		 * The no-op negative listener makes show() take the two-button branch. Callers can still
		 * override the message or the buttons afterward, because the setters just overwrite the
		 * fields.
		 */
		public AlertConfirmDialogBuilder(Activity activity) {
			super(activity);
			setMessage(activity.getString(R.string.are_you_sure));
			setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		
	}
	
	public static class AlertPromptDialogBuilder {

		Activity activity;
		/**
		 * Assigned only inside the runnable posted by show(), so getAlertDialog() called right
		 * after show() returns null or the previous dialog.
		 */
		AlertDialog alertDialog;

		String title;
		String message;
		/**
		 * Defaults to false, so the dialog cannot be cancelled unless the caller opts in.
		 */
		boolean cancelable;
		String positiveButtonText;
		String negativeButtonText;
		View.OnClickListener positiveButtonListener;
		View.OnClickListener negativeButtonListener;
		/**
		 * Consulted only when a negative listener is set. With no listener the negative button is
		 * hidden anyway.
		 */
		boolean hideNegative = false;
		
		public AlertPromptDialogBuilder(Activity activity) {
			this.activity = activity;
		}
		
		public AlertDialog getAlertDialog() {
			return alertDialog;
		}

		public AlertPromptDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public AlertPromptDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public AlertPromptDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		public AlertPromptDialogBuilder setPositiveButton(String text,
				View.OnClickListener clickListener) {
			positiveButtonListener = clickListener;
			positiveButtonText = text;
			return this;
		}

		public AlertPromptDialogBuilder setNegativeButton(String text,
				View.OnClickListener clickListener) {
			negativeButtonListener = clickListener;
			negativeButtonText = text;
			return this;
		}
		
		public AlertPromptDialogBuilder hideNegativeButton() {
			hideNegative = true;
			return this;
		}
		
		/**
		 * Because this is posted, a dismiss() called right after show() is queued behind the
		 * dialog's creation and still closes it. Without an earlier show() the null check makes it
		 * a no-op.
		 */
		public void dismiss() {
			EVENT_HANDLER.post(new Runnable() {
				public void run() {
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
				}
			});
		}
		
		@SuppressLint("NewApi")
		public void show() {
			EVENT_HANDLER.post(new Runnable() {
				public void run() {
					// A new AlertDialog is built on each show() and overwrites the reference. A
					// dialog from an earlier call is not dismissed here.
					alertDialog = new AlertDialog.Builder(activity)
							.setCancelable(cancelable)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).create();
					// The dialog is shown before its window content is replaced, so the custom
					// layout below takes the place of the one AlertDialog installs when it is
					// first shown.
					alertDialog.show();
					// Consumes every key event, back included, so keys never cancel the dialog.
					alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							return true;
						}
					});
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.dialog_alert);
					
					TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
					TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
					// Without a title the message takes over the title's space: a fixed height of
					// 99.5dp, 24dp side margins, and larger, darker text. The title view is set to
					// GONE.
					if (TextUtils.isEmpty(title)) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitHelper.dip2px(activity, 99.5f));
						lp.gravity = Gravity.CENTER_VERTICAL;
						lp.leftMargin = UnitHelper.dip2px(activity, 24f);
						lp.rightMargin = UnitHelper.dip2px(activity, 24f);
						tvMessage.setLayoutParams(lp);
						tvMessage.setTextSize(16f);
						tvMessage.setTextColor(Color.parseColor("#454545"));
						tvTitle.setVisibility(View.GONE);
					} else {
						// With a title, the message is styled as smaller, lighter secondary text.
						tvMessage.setTextSize(14f);
						tvMessage.setTextColor(Color.parseColor("#9c9c9c"));
						tvTitle.setVisibility(View.VISIBLE);
						tvTitle.setText(title);
					}
					// A null or empty message falls back to the prompt string.
					if (TextUtils.isEmpty(message)) {
						tvMessage.setText(activity.getString(R.string.prompt));
					} else {
						tvMessage.setText(message);
					}
					
					Button buttonPositive = (Button) window.findViewById(R.id.button_positive);
					// A null or empty text falls back to the ok string. The same fallback pattern
					// with the cancel string applies to the negative button.
					if (TextUtils.isEmpty(positiveButtonText)) {
						buttonPositive.setText(activity.getString(R.string.ok));
					} else {
						buttonPositive.setText(positiveButtonText);
					}
					// Closes the dialog before running the caller's listener. A null positive
					// listener just closes it.
					buttonPositive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							if (positiveButtonListener != null) {
								positiveButtonListener.onClick(v);
							}
						}
					});
					
					Button buttonNegative = (Button) window.findViewById(R.id.button_negative);
					// Listener plus hideNegative, or no listener at all, hides the negative button
					// and gives the positive one the single-button background. A listener alone
					// shows both buttons with the paired background. Only that visible case
					// attaches a click handler.
					if (negativeButtonListener != null) {
						if (hideNegative) {
							buttonNegative.setVisibility(View.GONE);
							buttonPositive.setBackground(activity.getResources().getDrawable(R.drawable.selector_dialog_button_sure));
						} else {
							buttonNegative.setVisibility(View.VISIBLE);
							buttonPositive.setBackground(activity.getResources().getDrawable(R.drawable.selector_dialog_button_positive));
							if (TextUtils.isEmpty(negativeButtonText)) {
								buttonNegative.setText(activity.getString(R.string.cancel));
							} else {
								buttonNegative.setText(negativeButtonText);
							}
							buttonNegative.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									negativeButtonListener.onClick(v);
								}
							});
						}
					} else {
						buttonNegative.setVisibility(View.GONE);
						buttonPositive.setBackground(activity.getResources().getDrawable(R.drawable.selector_dialog_button_sure));
					}
				}
			});
		}
		
	}
	
}
