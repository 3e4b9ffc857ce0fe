/*
 * Carries only a user_id and a sid; each setter returns this so calls chain, and parse turns an
 * encrypted string into an instance via Encrypt.decrypt and then Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessQuickStart extends Result {

    public long user_id;
    public String sid;

    public CsGameGuessQuickStart setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessQuickStart setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public static CsGameGuessQuickStart parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessQuickStart.class);
    }

}
