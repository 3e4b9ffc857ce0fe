package com.dorvonia.gcwds.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * 日期选择对话框：只有点确定才回调OnDateSetListener，取消、返回键和点外部都不回调
 */
public class CancelableDatePickerDialog extends DatePickerDialog {
	private final OnDateSetListener onDateSetListener;

	public CancelableDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		// 监听器由本类自己保存，父类拿不到，也就不会在关闭时回调
		super(context, null, year, monthOfYear, dayOfMonth);
		this.onDateSetListener = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			if (onDateSetListener != null) {
				DatePicker picker = getDatePicker();
				picker.clearFocus();
				onDateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			}
		} else if (which == BUTTON_NEGATIVE) {
			cancel();
		}
	}
}
