/*
 * Has the same fields and accessors as ScRegister: an integer success code, an error number, error
 * and errfield strings, and a LoginUser. Setters return this for chaining, and parse yields a
 * ScRegister2 rather than a ScRegister.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScRegister2 extends Result {
    public int success;
    public int errno;
    public String error;
    public String errfield;
    /**
     * user stays null until setUser, direct assignment or parse supplies one, so callers need to
     * check it before use.
     */
    public LoginUser user;

    public ScRegister2 setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScRegister2 setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScRegister2 setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScRegister2 setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }
    public String getErrfield() {
        return this.errfield;
    }
    public ScRegister2 setUser(final LoginUser user) {
        this.user = user;
        return this;
    }
    public LoginUser getUser() {
        return this.user;
    }


    /**
     * Decrypts src with Encrypt.decrypt, then maps the result onto ScRegister2 with Json.parse,
     * passing any exception on.
     */
    public static ScRegister2 parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScRegister2.class);
    }
}
