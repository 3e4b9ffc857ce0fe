/*
 * Holds user_id, sid and answer_id, with chaining setters and a parse method that decrypts its
 * input with Encrypt.decrypt before Json.parse maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessAnswer extends Result {

    public long user_id;
    public String sid;
    /**
     * Starts at 0 on a new instance, which is also Java's default for int, so an object built
     * without setAnswerId reports 0.
     */
    public int answer_id = 0;

    public CsGameGuessAnswer setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessAnswer setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessAnswer setAnswerId(int answer_id) {
        this.answer_id = answer_id;
        return this;
    }

    public int getAnswerId() {
        return answer_id;
    }

    /**
     * parse catches nothing, so any exception from decryption or JSON mapping reaches the caller
     * as is.
     */
    public static CsGameGuessAnswer parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessAnswer.class);
    }

}
