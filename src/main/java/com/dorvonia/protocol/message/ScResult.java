/*
 * Carries a general result: an integer success code, an error number, and errfield and error
 * strings. Each setter returns this for chaining, and the static parse builds an instance from an
 * input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScResult extends Result {
    /**
     * success is an int, and none of these fields has an initializer, so a new instance starts
     * with 0 and null.
     */
    public int success;
    public int errno;
    public String errfield;
    public String error;

    public ScResult setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScResult setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScResult setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }
    public String getErrfield() {
        return this.errfield;
    }
    public ScResult setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }

    /**
     * Decrypts src with Encrypt.decrypt and maps it onto this class with Json.parse, passing on
     * any exception.
     */
    public static ScResult parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScResult.class);
    }
}
