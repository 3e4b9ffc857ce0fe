/*
 * Lets a caller ask its host to show or hide a progress bar.
 */
package com.dorvonia.gcwds.listener;

public interface ProgressListener {

    public void showProgressBar();

    public void hideProgressBar();
}
