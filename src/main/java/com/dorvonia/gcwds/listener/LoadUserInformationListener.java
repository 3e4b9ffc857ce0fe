/*
 * Reports one of three load outcomes: success, error, or nothing.
 */
package com.dorvonia.gcwds.listener;

public interface LoadUserInformationListener {
    void onSuccess();

    void onError();

    void onNothing();
}
