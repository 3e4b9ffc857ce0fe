/*
 * Holds a request for the caller's own profile, carrying just user_id and sid; setters chain and
 * parse reads an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 返回我的信息
 * <p> Client --> Server: User Back.
 */
public class CsUserBack extends Result {

    /**
     * Kept as a String; when unset it stays null.
     */
    public String  user_id;// 说明：当前进行登录的用户id
    public String  sid;// 说明：当前用户对应的sid（身份识别号）

    public CsUserBack setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsUserBack setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Decrypts s, then maps the plaintext with Json.parse.
     */
    public static CsUserBack parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsUserBack.class);
    }
}
