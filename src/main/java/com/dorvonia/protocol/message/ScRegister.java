/*
 * Carries a registration result: an integer success code, an error number, error and errfield
 * strings, and a LoginUser. Each setter returns this so calls can be chained, and the static parse
 * builds an instance from an input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScRegister extends Result {
    /**
     * success is an int rather than a boolean; with no initializers, numbers start at 0 and the
     * strings and user at null.
     */
    public int success;
    public int errno;
    public String error;
    public String errfield;
    public LoginUser user;

    public ScRegister setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScRegister setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScRegister setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScRegister setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }
    public String getErrfield() {
        return this.errfield;
    }
    public ScRegister setUser(final LoginUser user) {
        this.user = user;
        return this;
    }
    public LoginUser getUser() {
        return this.user;
    }


    /**
     * Hands src to Encrypt.decrypt and that output, with this class, to Json.parse; exceptions
     * from either reach the caller.
     */
    public static ScRegister parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScRegister.class);
    }
}
