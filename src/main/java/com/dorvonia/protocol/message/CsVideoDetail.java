/*
 * Carries an int vid plus user_id and device_id Strings. Until they are assigned, vid reads 0 and
 * the Strings read null. Every setter returns this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVideoDetail extends Result {
    public CsVideoDetail() {
    }

    public CsVideoDetail setVid(int v) {
        this.vid = v;
        return this;
    }

    public int getVid() {
        return this.vid;
    }

    public CsVideoDetail setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsVideoDetail setDeviceId(String v) {
        this.device_id = v;
        return this;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    public int vid;
    public String user_id;
    public String device_id;

    /**
     * Runs the input through Encrypt.decrypt, then Json.parse into CsVideoDetail; either may
     * throw.
     */
    public static CsVideoDetail parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVideoDetail.class);
    }
}
