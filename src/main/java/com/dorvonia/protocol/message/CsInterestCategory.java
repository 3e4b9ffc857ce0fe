/*
 * Holds user_id and sid with chaining setters, and parse decrypts a string and maps it onto this
 * class; unlike the long user_id in the game messages, user_id here is an int, so it must fit in
 * 32 bits.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsInterestCategory extends Result {

    public int user_id;
    public String sid;

    public CsInterestCategory setUserId(int user_id) {
        this.user_id = user_id;
        return this;
    }

    public int getUserId() {
        return user_id;
    }

    public CsInterestCategory setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public static CsInterestCategory parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsInterestCategory.class);
    }

}
