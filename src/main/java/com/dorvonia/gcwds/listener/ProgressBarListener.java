/*
 * Pair of callbacks asking the implementer to show or hide a progress bar.
 */
package com.dorvonia.gcwds.listener;

public interface ProgressBarListener {
	void showProgressBar();
	void hideProgressBar();
}
