/*
 * Guessing-game choose message holding a user id and a lifetime, built by decrypting the string
 * and JSON-mapping it. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessChoose extends Result {
    public int user_id;
    /**
     * A plain int with no unit or range enforced in this class.
     */
    public int lifetime;

    public static CmdGameGuessChoose parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CmdGameGuessChoose ins = Json.parse( s, CmdGameGuessChoose.class );
        return ins;
    }

    public CmdGameGuessChoose setUserId(int s) {
        this.user_id = s;
        return this;
    }

    public int getUserId() {  
        return this.user_id;
    }

    public CmdGameGuessChoose setLifetime(int s) {
        this.lifetime = s;
        return this;
    }

    public int getLifetime() {  
        return this.lifetime;
    }

}
