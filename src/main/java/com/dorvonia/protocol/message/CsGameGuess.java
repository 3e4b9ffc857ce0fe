/*
 * Carries a user_id and sid pair; each setter stores its value and returns the same instance so
 * calls can be chained, and parse builds an instance by passing the input string through
 * Encrypt.decrypt and handing the result to Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuess extends Result {

    public long user_id;
    public String sid;

    public CsGameGuess setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuess setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public static CsGameGuess parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuess.class);
    }

}
