/*
 * Guessing-game cancel message with a user id and ready and total counts, built by decrypting the
 * string and JSON-mapping it. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessCancel extends Result {
    public int user_id;
    /**
     * Both counts are plain ints; nothing here keeps ready_count at or below total_count.
     */
    public int ready_count;
    public int total_count;

    public static CmdGameGuessCancel parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CmdGameGuessCancel ins = Json.parse( s, CmdGameGuessCancel.class );
        return ins;
    }

    public CmdGameGuessCancel setUserId(int s) {
        this.user_id = s;
        return this;
    }

    public int getUserId() {  
        return this.user_id;
    }

    public CmdGameGuessCancel setReadyCount(int s) {
        this.ready_count = s;
        return this;
    }

    public int getReadyCount() {  
        return this.ready_count;
    }

    public CmdGameGuessCancel setTotalCount(int s) {
        this.total_count = s;
        return this;
    }

    public int getTotalCount() {  
        return this.total_count;
    }

}
