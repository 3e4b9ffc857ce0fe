/*
 * Carries the result of a user edit: an integer success code, an error number, and errfield and
 * error strings. Setters return this for chaining, and the static parse builds an instance from an
 * input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScUserEdit extends Result {
    /**
     * With no initializers, a new instance starts with success and errno at 0 and both strings
     * null.
     */
    public int success;
    public int errno;
    public String errfield;
    public String error;

    public ScUserEdit setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScUserEdit setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScUserEdit setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }
    public String getErrfield() {
        return this.errfield;
    }
    public ScUserEdit setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }

    /**
     * Passes src to Encrypt.decrypt and the output, with this class, to Json.parse; exceptions
     * reach the caller.
     */
    public static ScUserEdit parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserEdit.class);
    }
}
