/*
 * Five String fields: user_id, sid, vid, vid2 and type. Here vid is a String, unlike the int vid
 * of CsVideoDetail, CsVideoLike and CsVideoView, so a value moving between them needs explicit
 * conversion.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVideoResolve extends Result {
    public CsVideoResolve() {
    }

    public CsVideoResolve setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsVideoResolve setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsVideoResolve setVid(String v) {
        this.vid = v;
        return this;
    }

    public String getVid() {
        return this.vid;
    }

    public CsVideoResolve setVid2(String v) {
        this.vid2 = v;
        return this;
    }

    public String getVid2() {
        return this.vid2;
    }

    public CsVideoResolve setType(String v) {
        this.type = v;
        return this;
    }

    public String getType() {
        return this.type;
    }

    public String user_id;
    public String sid;
    public String vid;
    /**
     * Independent of vid: setting one leaves the other untouched, and it stays null if never set.
     */
    public String vid2;
    public String type;

    /**
     * Decrypts the argument and decodes it as JSON into this class, propagating failures.
     */
    public static CsVideoResolve parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVideoResolve.class);
    }
}
