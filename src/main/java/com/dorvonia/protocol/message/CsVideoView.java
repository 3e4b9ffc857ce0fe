/*
 * Has the same four fields as CsVideoLike: an int vid and the Strings user_id, sid and device_id.
 * Setters return this, and parse builds an instance from encrypted text.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVideoView extends Result {
    public CsVideoView() {
    }

    public CsVideoView setVid(int v) {
        this.vid = v;
        return this;
    }

    public int getVid() {
        return this.vid;
    }

    public CsVideoView setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsVideoView setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsVideoView setDeviceId(String v) {
        this.device_id = v;
        return this;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    /**
     * Defaults to 0, so an unset vid cannot be told apart from an explicit setVid(0).
     */
    public int vid;
    public String user_id;
    public String sid;
    public String device_id;

    /**
     * Decrypts the input and decodes JSON into a CsVideoView; exceptions propagate.
     */
    public static CsVideoView parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVideoView.class);
    }
}
