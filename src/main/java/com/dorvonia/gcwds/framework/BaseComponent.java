/*
 * Lets helper objects run code on the UI thread of the activity they belong to, given either
 * directly or through a fragment.
 */
package com.dorvonia.gcwds.framework;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 组件基类，可在所属Activity的UI线程中执行操作
 * 
 */
public class BaseComponent {
	private Activity activity;
	private Fragment fragment;

	public BaseComponent(Activity ac) {
		activity = ac;
	}

	public BaseComponent(Fragment fr) {
		fragment = fr;
	}

	public void runOnUiThread(Runnable action) {
		if (activity == null) {
			if (fragment != null) {
				// The fragment's activity is cached on the first call that finds one; while the
				// fragment has no activity, the action is silently dropped.
				activity = fragment.getActivity();
				if (activity != null) {
					activity.runOnUiThread(action);
				}
			}
		} else {
			activity.runOnUiThread(action);
		}
	}
}
