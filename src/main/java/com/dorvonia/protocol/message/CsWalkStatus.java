/*
 * Holds sid, a long user_id and a date String. Here user_id is a long, while the video messages
 * keep it as a String, so a value moving between them needs conversion.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsWalkStatus extends Result {
    public CsWalkStatus() {
    }

    public CsWalkStatus setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsWalkStatus setUserId(long v) {
        this.user_id = v;
        return this;
    }

    public long getUserId() {
        return this.user_id;
    }

    public CsWalkStatus setDate(String v) {
        this.date = v;
        return this;
    }

    public String getDate() {
        return this.date;
    }

    public String sid;
    public long user_id;
    /**
     * Plain text; setDate does not parse or validate its format.
     */
    public String date;

    /**
     * Decrypts the argument, then JSON-decodes it into this class.
     */
    public static CsWalkStatus parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsWalkStatus.class);
    }
}
