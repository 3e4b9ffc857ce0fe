/*
 * Message with an int vid and three Strings, user_id, sid and device_id. These are the same four
 * fields as CsVideoView. Setters chain, and parse decodes encrypted text.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVideoLike extends Result {
    public CsVideoLike() {
    }

    public CsVideoLike setVid(int v) {
        this.vid = v;
        return this;
    }

    public int getVid() {
        return this.vid;
    }

    public CsVideoLike setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsVideoLike setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsVideoLike setDeviceId(String v) {
        this.device_id = v;
        return this;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    /**
     * As a primitive int, vid is 0 when unset, so an instance built without setVid carries 0
     * rather than null.
     */
    public int vid;
    public String user_id;
    public String sid;
    public String device_id;

    /**
     * Decrypts the argument, then decodes JSON into a CsVideoLike, letting exceptions through.
     */
    public static CsVideoLike parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVideoLike.class);
    }
}
