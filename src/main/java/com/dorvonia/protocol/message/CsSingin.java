/*
 * Holds a daily check-in request carrying only the user id and session id; parse rebuilds it from
 * an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 每日签到
 * <p> Client --> Server: User Sign-in.
 */
public class CsSingin extends Result {

    /**
     * A String here, while the order messages hold user_id as a long.
     */
    public String  user_id;// 说明：uid
    public String  sid;// 说明：session_id

    public CsSingin setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsSingin setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Decrypts s, then maps it with Json.parse.
     */
    public static CsSingin parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsSingin.class);
    }
}
