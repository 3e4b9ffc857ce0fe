/*
 * Holds user_id and sid as Strings. Each setter stores its argument without any check and returns
 * this, so several calls can be chained on one instance.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsUserSyncHx extends Result {
    public CsUserSyncHx() {
    }

    public CsUserSyncHx setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsUserSyncHx setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public String user_id;
    public String sid;

    /**
     * Decrypts the argument with Encrypt.decrypt, then lets Json.parse map the result onto this
     * class. Failures surface as the declared Exception.
     */
    public static CsUserSyncHx parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsUserSyncHx.class);
    }
}
