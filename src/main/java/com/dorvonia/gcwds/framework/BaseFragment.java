package com.dorvonia.gcwds.framework;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Fragment基类，提供在所属Activity的UI线程中执行操作和隐藏软键盘
 */
public class BaseFragment extends Fragment {

	/**
	 * 在所属Activity的UI线程中执行；Fragment已脱离Activity时丢弃该操作
	 */
	public void runOnUiThread(Runnable action) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}

	/** 隐藏软键盘 */
	public void hideSoftKeyboard() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
