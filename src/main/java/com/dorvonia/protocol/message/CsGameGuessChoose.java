/*
 * Holds user_id, sid and category_id, with setters that return this for chaining and a parse
 * method that decrypts a string and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessChoose extends Result {

    public long user_id;
    public String sid;
    /**
     * category_id is an int, the same type as GuessCategory.id, so a chosen category's id can be
     * assigned directly; it is 0 until set.
     */
    public int category_id;

    public CsGameGuessChoose setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessChoose setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessChoose setCategoryId(int category_id) {
        this.category_id = category_id;
        return this;
    }

    public int getCategoryId() {
        return category_id;
    }

    public static CsGameGuessChoose parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessChoose.class);
    }

}
