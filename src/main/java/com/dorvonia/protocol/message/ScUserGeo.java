/*
 * Carries the result of a user geo request: an integer success code, an error number, and errfield
 * and error strings. Each setter returns this for chaining, and parse builds an instance from an
 * input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScUserGeo extends Result {
    /**
     * With no initializers, success and errno start at 0 and errfield and error at null.
     */
    public int success;
    public int errno;
    public String errfield;
    public String error;

    public ScUserGeo setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScUserGeo setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScUserGeo setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }
    public String getErrfield() {
        return this.errfield;
    }
    public ScUserGeo setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }

    /**
     * Decrypts src with Encrypt.decrypt, then maps the output onto this class with Json.parse,
     * letting exceptions propagate.
     */
    public static ScUserGeo parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserGeo.class);
    }
}
