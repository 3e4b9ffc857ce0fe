/*
 * Carries the outcome of resolving a video: a boolean success with a url, title, duration and
 * thumb_url. The reply is decrypted and then parsed by Json.parse into this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScVideoResolve extends Result {
    /**
     * There is no errno or error field here, so success is the only failure signal.
     */
    public boolean success;
    public String url;
    public String title;
    /**
     * duration is kept as a String, not a number, so callers must convert it before doing
     * arithmetic.
     */
    public String duration;
    public String thumb_url;

    public ScVideoResolve setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScVideoResolve setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ScVideoResolve setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ScVideoResolve setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public ScVideoResolve setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;
        return this;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public static ScVideoResolve parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScVideoResolve.class); }
}
