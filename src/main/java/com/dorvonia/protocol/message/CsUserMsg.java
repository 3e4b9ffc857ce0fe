/*
 * Holds a request for the caller's in-site messages, carrying only user_id and sid; parse rebuilds
 * it from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 返回用户站内信
 * <p> Client --> Server: InMail.
 */
public class CsUserMsg extends Result {

    /**
     * A String that is null when unset; the order messages use a long for the same field.
     */
    public String  user_id;// 说明：当前进行登录的用户id
    public String  sid;// 说明：当前用户对应的sid（身份识别号）

    public CsUserMsg setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsUserMsg setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Decrypts s before mapping with Json.parse.
     */
    public static CsUserMsg parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsUserMsg.class);
    }
}
