/*
 * Request carrying sid, user_id and request_user_ids. The setters write the public fields and
 * return the same object, so new CsUsersInfo().setSid(a).setUserId(b) yields one instance with
 * both values set.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsUsersInfo extends Result {
    public CsUsersInfo() {
    }

    public CsUsersInfo setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsUsersInfo setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsUsersInfo setRequestUserIds(String v) {
        this.request_user_ids = v;
        return this;
    }

    public String getRequestUserIds() {
        return this.request_user_ids;
    }

    public String sid;
    public String user_id;
    /**
     * Held as a single String, not a collection. The setter stores whatever text it gets without
     * splitting or checking it.
     */
    public String request_user_ids;

    /**
     * Decrypts the argument, then decodes the result as JSON into a CsUsersInfo, passing
     * exceptions through.
     */
    public static CsUsersInfo parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsUsersInfo.class);
    }
}
