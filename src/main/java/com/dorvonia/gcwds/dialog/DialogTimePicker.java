package com.dorvonia.gcwds.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

/**
 * 时间选择对话框：只有点"确定"才回调 onTimeSet，取消、返回键或点外部关闭都不回调
 */
public class DialogTimePicker extends TimePickerDialog {

	public DialogTimePicker(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	/**
	 * Before Lollipop the platform dialog reports the picked time from onStop, i.e. on every
	 * close, so there it is not passed on. Later versions report only from the positive button.
	 */
	@Override
	protected void onStop() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.onStop();
		}
	}
}
