/*
 * One player's entry in a guessing-game answer, read from an encrypted JSON string that parse
 * decrypts and then maps onto the snake_case fields. Setters return this so that calls can be
 * chained.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class AnswerResult extends Result {
    public int user_id;
    public String nickname;
    public int add_score;

    /**
     * Exceptions from decryption or mapping propagate to the caller.
     */
    public static AnswerResult parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        AnswerResult ins = Json.parse( s, AnswerResult.class );
        return ins;
    }

    public AnswerResult setUserId(int s) {
        this.user_id = s;
        return this;
    }

    public int getUserId() {  
        return this.user_id;
    }

    public AnswerResult setNickname(String s) {
        this.nickname = s;
        return this;
    }

    public String getNickname() {  
        return this.nickname;
    }

    public AnswerResult setAddScore(int s) {
        this.add_score = s;
        return this;
    }

    public int getAddScore() {  
        return this.add_score;
    }

}
