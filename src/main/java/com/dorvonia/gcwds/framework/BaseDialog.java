package com.dorvonia.gcwds.framework;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类，以指定主题创建
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
