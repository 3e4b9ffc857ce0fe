/*
 * Carries the outcome of a portrait upload: an integer success code, an error number, errfield and
 * error strings, and two URLs, portrait_url and thumb_url. Setters return this for chaining, and
 * the static parse builds an instance from an input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScPortraitUpload extends Result {
    /**
     * success is an int here rather than a boolean, and none of these fields has an initializer,
     * so a new instance starts with 0 for the numbers and null for the strings.
     */
    public int success;
    public int errno;
    public String errfield;
    public String error;
    public String portrait_url;
    public String thumb_url;

    public ScPortraitUpload setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScPortraitUpload setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScPortraitUpload setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }
    public String getErrfield() {
        return this.errfield;
    }
    public ScPortraitUpload setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScPortraitUpload setPortraitUrl(String portrait_url) {
        this.portrait_url = portrait_url;
        return this;
    }
    public String getPortraitUrl() {
        return this.portrait_url;
    }
    public ScPortraitUpload setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;
        return this;
    }
    public String getThumbUrl() {
        return this.thumb_url;
    }

    /**
     * Sends src through Encrypt.decrypt, then Json.parse with this class; anything either throws
     * reaches the caller.
     */
    public static ScPortraitUpload parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScPortraitUpload.class);
    }
}
