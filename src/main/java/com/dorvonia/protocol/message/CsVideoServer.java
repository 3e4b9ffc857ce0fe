/*
 * Holds user_id, sid, key and sign as Strings. They are filled by chained setters or by parse, and
 * each reads null until set.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVideoServer extends Result {
    public CsVideoServer() {
    }

    public CsVideoServer setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsVideoServer setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsVideoServer setKey(String v) {
        this.key = v;
        return this;
    }

    public String getKey() {
        return this.key;
    }

    public CsVideoServer setSign(String v) {
        this.sign = v;
        return this;
    }

    public String getSign() {
        return this.sign;
    }

    public String user_id;
    public String sid;
    /**
     * This field is unrelated to the key parameter of parse. That argument is the encrypted text
     * as a whole, not a value for this field.
     */
    public String key;
    public String sign;

    /**
     * Passes the argument to Encrypt.decrypt, then the result to Json.parse with
     * CsVideoServer.class.
     */
    public static CsVideoServer parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVideoServer.class);
    }
}
