/*
 * Minimal message of a sid String and a long user_id, where user_id reads 0 until set.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsWalkTask extends Result {
    public CsWalkTask() {
    }

    public CsWalkTask setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsWalkTask setUserId(long v) {
        this.user_id = v;
        return this;
    }

    public long getUserId() {
        return this.user_id;
    }

    public String sid;
    public long user_id;

    /**
     * Decrypts the argument and decodes the JSON into a CsWalkTask, propagating any exception.
     */
    public static CsWalkTask parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsWalkTask.class);
    }
}
