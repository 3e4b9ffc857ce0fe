/*
 * Carries a walk sync reply: a success flag, an error code and message, and a step count. Each
 * setter stores its argument unchanged and returns the same instance so calls chain, and parse
 * builds an instance from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScWalkSync extends Result {
    public boolean success;
    public int errno;
    public String error;
    public int steps;

    public ScWalkSync setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return this.success;
    }

    public ScWalkSync setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScWalkSync setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScWalkSync setSteps(int steps) {
        this.steps = steps;
        return this;
    }

    public int getSteps() {
        return steps;
    }

    /**
     * Decryption runs before JSON parsing, and an exception from either step reaches the caller.
     */
    public static ScWalkSync parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), ScWalkSync.class);
    }
}
