/*
 * Describes a wallet reply: success flag, error code and message, a balance, a minimum withdrawal
 * amount and whether a withdrawal is in progress. Setters assign without checks and return this so
 * calls chain, and parse decrypts the string and then parses it as JSON.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScWalletStatus extends Result {
    public boolean success;
    public int errno;
    public String error;
    public float balance;
    /**
     * Defaults to 10 on instances created with the constructor; no code here compares it with
     * balance.
     */
    public float min_withdraw = 10f;
    public boolean is_withdrawing;

    public ScWalletStatus setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScWalletStatus setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScWalletStatus setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScWalletStatus setBalance(float balance) {
        this.balance = balance;
        return this;
    }

    public float getBalance() {
        return balance;
    }

    public ScWalletStatus setMinWithdraw(float min_withdraw) {
        this.min_withdraw = min_withdraw;
        return this;
    }

    public float getMinWithdraw() {
        return min_withdraw;
    }

    public ScWalletStatus setIsWithdrawing(boolean is_withdrawing) {
        this.is_withdrawing = is_withdrawing;
        return this;
    }

    public boolean getIsWithdrawing() {
        return is_withdrawing;
    }

    /**
     * Exceptions from decryption or parsing pass unchanged to the caller.
     */
    public static ScWalletStatus parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), ScWalletStatus.class);
    }
}
