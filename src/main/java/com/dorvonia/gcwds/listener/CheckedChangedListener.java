/*
 * Callback that reports a view's new checked state.
 */
package com.dorvonia.gcwds.listener;

import android.view.View;

public interface CheckedChangedListener {

    void onChecked(View view, boolean isChecked);

}
