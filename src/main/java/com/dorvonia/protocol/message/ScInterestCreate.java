/*
 * Reply with a boolean success, errno, error and an interest_url string. parse decrypts src and
 * hands the text to Json.parse, and each setter returns this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScInterestCreate extends Result {
    public boolean success;
    public int errno;
    public String error;
    /**
     * Stored as a plain String with no URL validation; null until parse or setInterestUrl sets it.
     */
    public String interest_url;

    public ScInterestCreate() {
    }

    public ScInterestCreate setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScInterestCreate setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScInterestCreate setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScInterestCreate setInterestUrl(String interest_url) {
        this.interest_url = interest_url;

        return this;
    }

    public String getInterestUrl() {
        return interest_url;
    }

    /**
     * Decrypt, then parse; any exception from either call propagates.
     */
    public static ScInterestCreate parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScInterestCreate.class);
    }
}
