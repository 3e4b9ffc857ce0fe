/*
 * Reply with a boolean success, errno, error and a mood_url string. parse decrypts src and hands
 * the text to Json.parse, and the setters chain by returning this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScMoodCreate extends Result {
    public boolean success;
    public int errno;
    public String error;
    /**
     * Kept as a plain String with no URL check; null until parse or setMoodUrl sets it.
     */
    public String mood_url;

    public ScMoodCreate() {
    }

    public ScMoodCreate setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScMoodCreate setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScMoodCreate setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScMoodCreate setMoodUrl(String mood_url) {
        this.mood_url = mood_url;

        return this;
    }

    public String getMoodUrl() {
        return mood_url;
    }

    /**
     * Decryption precedes parsing; exceptions from either call propagate.
     */
    public static ScMoodCreate parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScMoodCreate.class);
    }
}
