/*
 * No-op LoadUserInformationListener, so subclasses override only the outcomes they care about.
 */
package com.dorvonia.gcwds.listener;

public class LoadUserInformationAdapter implements LoadUserInformationListener {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }


    @Override
    public void onNothing() {

    }
}
