/*
 * Carries only user_id and sid; each setter returns this for chaining, and parse rebuilds an
 * instance by passing the input through Encrypt.decrypt and then Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessReward extends Result {

    public long user_id;
    public String sid;

    public CsGameGuessReward setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessReward setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public static CsGameGuessReward parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessReward.class);
    }

}
