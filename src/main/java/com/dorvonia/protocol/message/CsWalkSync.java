/*
 * Has the same sid, long user_id and String date as CsWalkStatus, plus an int steps. It does not
 * inherit from CsWalkStatus, though; both extend Result directly.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsWalkSync extends Result {
    public CsWalkSync() {
    }

    public CsWalkSync setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsWalkSync setUserId(long v) {
        this.user_id = v;
        return this;
    }

    public long getUserId() {
        return this.user_id;
    }

    public CsWalkSync setDate(String v) {
        this.date = v;
        return this;
    }

    public String getDate() {
        return this.date;
    }

    public CsWalkSync setSteps(int v) {
        this.steps = v;
        return this;
    }

    public int getSteps() {
        return this.steps;
    }

    public String sid;
    public long user_id;
    public String date;
    /**
     * Starts at 0 and accepts any int, negatives included, because setSteps performs no check.
     */
    public int steps;

    /**
     * Decrypts the input, then Json.parse maps it onto CsWalkSync; either may throw.
     */
    public static CsWalkSync parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsWalkSync.class);
    }
}
