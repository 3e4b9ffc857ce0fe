/*
 * Message with sid, user_id and mobiles fields, all Strings that stay null until they are set
 * directly, through a chained setter, or by parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsUsersMobile extends Result {
    public CsUsersMobile() {
    }

    public CsUsersMobile setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsUsersMobile setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsUsersMobile setMobiles(String v) {
        this.mobiles = v;
        return this;
    }

    public String getMobiles() {
        return this.mobiles;
    }

    public String sid;
    public String user_id;
    /**
     * Kept as one String, and setMobiles checks no format.
     */
    public String mobiles;

    /**
     * Decrypts the argument and decodes the JSON into a new CsUsersMobile, propagating any
     * exception.
     */
    public static CsUsersMobile parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsUsersMobile.class);
    }
}
