/*
 * Carries only a user_id and a sid, with setters that return the same object so they chain, and a
 * parse method that decrypts the input and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessRooms extends Result {

    public long user_id;
    public String sid;

    public CsGameGuessRooms setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessRooms setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public static CsGameGuessRooms parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessRooms.class);
    }

}
