/*
 * Builds and shows two kinds of custom-layout dialogs: a two-button confirmation and a one-button
 * alert. Both run on the main thread by posting to a shared main-looper Handler. Each builder
 * collects text and click listeners through chained setters. Its show() then creates an
 * AlertDialog, shows it, and replaces its window content with a layout whose title row is hidden
 * when the title is empty. Each builder keeps the latest dialog in its own static field, which the
 * outer dismiss() and AlertBuilder.dismiss() read to close it.
 */
package com.dorvonia.gcwds.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonia.gcwds.R;

public class DialogLogic {
	/**
	 * Bound to the main looper, so show() and AlertBuilder.dismiss() can be called from any
	 * thread; the dialog work runs later, after the call returns.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	public static class ConfirmBuilder{
		Activity context;
		String title, message, confirm, cancel;
		OnClickListener confirmListener, cancelListener;
		/**
		 * With the empty default title, the title row is hidden unless setTitle supplies text.
		 */
		public ConfirmBuilder(Activity context){
			this.context = context;
			title = "";
			message = "确定吗？";
			confirm = "确定";
			cancel = "取消";
		}
		public ConfirmBuilder setTitle(String str){
			this.title = str;
			return this;
		}
		public ConfirmBuilder setMessage(String str){
			this.message = str;
			return this;
		}
		/**
		 * A null or empty label keeps the current text, but the listener is always replaced, so
		 * passing null removes an earlier listener.
		 */
		public ConfirmBuilder setConfirm(String str,OnClickListener listener){
			this.confirmListener = listener;
			if(TextUtils.isEmpty(str) == false)
				this.confirm = str;
			return this;
		}
		public ConfirmBuilder setCancel(String str,OnClickListener listener){
			this.cancelListener = listener;
			if(TextUtils.isEmpty(str) == false)
				this.cancel = str;
			return this;
		}
		/**
		 * This field is static and shared by all ConfirmBuilders. DialogLogic.dismiss() acts on
		 * whichever dialog was shown most recently; each dialog's buttons close that dialog.
		 */
		static AlertDialog dlg;
		/**
		 * The builder's fields are read only when the posted Runnable runs, so setter calls made
		 * after show() but before the main thread gets to it still take effect.
		 */
		public void show(){
			handler.post(new Runnable(){
				@Override
				public void run() {
					// Not cancelable, so the back key and outside touches do not close it; only
					// the two buttons or a dismiss() call do.
					dlg = new AlertDialog.Builder(context).setCancelable(false).create();
					// Captured locally so each button closes its own dialog even after a later
					// show() has overwritten the static field.
					final AlertDialog shown = dlg;
					// show() must come first: the AlertDialog installs its own content when shown,
					// which would replace a layout set earlier.
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.dialog_confirm);
					if(TextUtils.isEmpty(title)){
						window.findViewById(R.id.ll_title).setVisibility(View.GONE);
					}else{
						window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
						TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
						tv_title.setText(title);
					}
					TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
					tv_message.setText(message);
					Button cfm = (Button) window.findViewById(R.id.confirm);
					cfm.setText(confirm);
					cfm.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the listener runs, so the listener
							// may open a new dialog without this one still on top.
							shown.dismiss();
							if(confirmListener != null){
								confirmListener.onClick(v);
							}
						}
					});
					Button ccl = (Button) window.findViewById(R.id.cancel);
					ccl.setText(cancel);
					ccl.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							shown.dismiss();
							if(cancelListener != null){
								cancelListener.onClick(v);
							}
						}
					});
				}
			});
		}
	}
	public static class AlertBuilder{
		/**
		 * True by default, so the back key and outside touches close the alert unless
		 * setCancelable(false) is called.
		 */
		boolean cancelable = true;
		Activity context;
		String title, message, button;
		OnClickListener listener;
		static AlertDialog dlg;
		public AlertBuilder(Activity context){
			this.context = context;
			// Title starts null, which TextUtils.isEmpty treats as empty, so the title row stays
			// hidden until setTitle gives text.
			this.message = "提示";
			this.button = "确定";
		}
		public AlertBuilder setTitle(String str){
			this.title = str;
			return this;
		}
		public AlertBuilder setMessage(String str){
			this.message = str;
			return this;
		}
		public AlertBuilder setCancelable(boolean cancelable){ 
			this.cancelable = cancelable;
			return this;
		}
		/**
		 * Unlike ConfirmBuilder, the label is stored as given, including null or empty.
		 */
		public AlertBuilder setButton(String str,OnClickListener listener){
			this.listener = listener;
			this.button = str;
			return this;
		}
		/**
		 * Posted to the main thread, so it is callable from anywhere; it closes whatever the
		 * static field holds, which is the alert most recently shown by any AlertBuilder.
		 */
		public void dismiss(){
			DialogLogic.handler.post(new Runnable(){
				@Override
				public void run() {
					if(dlg != null){
						dlg.dismiss();
					}
				}
			});
		}
		public void show(){
			DialogLogic.handler.post(new Runnable(){
				@Override
				public void run() {
					// The cancel listener only fires when cancelable is true, that is, on the back
					// key or an outside touch.
					dlg = new AlertDialog.Builder(context).setCancelable(cancelable).setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}).create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.dialog_alert);
					if(TextUtils.isEmpty(title)){
						window.findViewById(R.id.ll_title).setVisibility(View.GONE);
					}else{
						window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
						TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
						tv_title.setText(title);
					}
					TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
					tv_message.setText(message);
					Button btn = (Button) window.findViewById(R.id.button_positive);
					btn.setText(button);
					btn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							dlg.dismiss();
							if(listener != null){
								listener.onClick(v);
							}
						}
					});
				}
			});
		}
	}
	
	
	/**
	 * Runs on the calling thread, unlike AlertBuilder.dismiss(). Exceptions from dismiss are
	 * swallowed and both fields are nulled, so a second call does nothing.
	 */
	public static void dismiss(){
		if(ConfirmBuilder.dlg != null){
			try{
				ConfirmBuilder.dlg.dismiss();
			}catch(Exception e){}
			ConfirmBuilder.dlg = null;
		}
		if(AlertBuilder.dlg != null){
			try{
				AlertBuilder.dlg.dismiss();
			}catch(Exception e){}
			AlertBuilder.dlg = null;
		}
	}
}
