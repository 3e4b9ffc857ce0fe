/*
 * Guessing-game answer message pairing an answer id with a list of per-player AnswerResult
 * entries, built by decrypting the string and JSON-mapping it. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class CmdGameGuessAnswer extends Result {
    public int answer_id;
    /**
     * Starts as an empty list, so getResult is non-null unless setResult or the mapping stores
     * null.
     */
    public ArrayList<AnswerResult> result = new ArrayList<AnswerResult>();

    public static CmdGameGuessAnswer parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CmdGameGuessAnswer ins = Json.parse( s, CmdGameGuessAnswer.class );
        return ins;
    }

    public CmdGameGuessAnswer setAnswerId(int s) {
        this.answer_id = s;
        return this;
    }

    public int getAnswerId() {  
        return this.answer_id;
    }

    /**
     * Stores the given list itself, so later changes to it show through getResult.
     */
    public CmdGameGuessAnswer setResult(ArrayList<AnswerResult> s) {
        this.result = s;
        return this;
    }

    public ArrayList<AnswerResult> getResult() {  
        return this.result;
    }

}
