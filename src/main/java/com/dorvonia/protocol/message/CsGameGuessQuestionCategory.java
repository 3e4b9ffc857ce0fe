/*
 * Carries only user_id and sid; the setters return the instance for chaining, and parse decrypts a
 * string and maps the JSON result onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessQuestionCategory extends Result {

    public long user_id;
    public String sid;

    public CsGameGuessQuestionCategory setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessQuestionCategory setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public static CsGameGuessQuestionCategory parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessQuestionCategory.class);
    }

}
