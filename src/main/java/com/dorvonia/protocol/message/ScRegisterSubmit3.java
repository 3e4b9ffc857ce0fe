/*
 * Carries the result of a registration submit: a boolean success flag, an error number and text,
 * and a LoginUser. Setters return this for chaining, and parse builds an instance from an input
 * string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScRegisterSubmit3 extends Result {
    public boolean success;
    public int errno = 0;
    public String error = "";
    /**
     * user stays null on a new instance until it is set, so callers need a null check before
     * reading it.
     */
    public LoginUser user;

    public ScRegisterSubmit3 setSuccess(boolean success) {
        this.success = success;
        return this;
    }
    public boolean getSuccess() {
        return this.success;
    }
    public ScRegisterSubmit3 setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScRegisterSubmit3 setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScRegisterSubmit3 setUser(final LoginUser user) {
        this.user = user;
        return this;
    }
    public LoginUser getUser() {
        return this.user;
    }


    /**
     * Runs src through Encrypt.decrypt and Json.parse with this class; any exception reaches the
     * caller.
     */
    public static ScRegisterSubmit3 parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScRegisterSubmit3.class);
    }
}
