/*
 * Carries only a user_id and sid; the setters chain by returning this, and parse rebuilds an
 * instance by decrypting the input and then mapping it with Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessCancel extends Result {

    public long user_id;
    public String sid;

    public CsGameGuessCancel setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessCancel setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public static CsGameGuessCancel parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessCancel.class);
    }

}
