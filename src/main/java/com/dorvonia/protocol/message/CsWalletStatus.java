/*
 * Same shape as CsWalkTask: a sid String and a long user_id defaulting to 0.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsWalletStatus extends Result {
    public CsWalletStatus() {
    }

    public CsWalletStatus setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsWalletStatus setUserId(long v) {
        this.user_id = v;
        return this;
    }

    public long getUserId() {
        return this.user_id;
    }

    public String sid;
    public long user_id;

    /**
     * Decrypts, then decodes into CsWalletStatus; any exception from Encrypt or Json reaches the
     * caller.
     */
    public static CsWalletStatus parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsWalletStatus.class);
    }
}
