/*
 * Callback that receives a view together with its new checked state.
 */
package com.dorvonia.gcwds.listener;

import android.view.View;

public interface OnCheckedChangedListener {
	void onChecked(View view, boolean checked);
}
