/*
 * Callbacks for a completed forget step, a failure message, or a verify step that yields two
 * integers.
 */
package com.dorvonia.gcwds.listener;

public interface ForgetListener {
    void onSuccessForget();

    void onFail(String msg);

    void onSuccessVerify(int exp1, int exp2);
}
