/*
 * A guessing-game message with no fields of its own; parse decrypts the string and maps it onto a
 * new instance, so it carries only what Result defines.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessBeginReady extends Result {


    public static CmdGameGuessBeginReady parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CmdGameGuessBeginReady ins = Json.parse( s, CmdGameGuessBeginReady.class );
        return ins;
    }

}
