/*
 * Message holding the inviter and event ids of a cancelled guessing-game invitation, built by
 * decrypting the string and mapping it with Json. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessInvitationCancelled extends Result {
    public int inviter_id;
    public int event_id;


    /**
     * Exceptions from decryption or mapping propagate.
     */
    public static CmdGameGuessInvitationCancelled parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CmdGameGuessInvitationCancelled ins = Json.parse( s, CmdGameGuessInvitationCancelled.class );
        return ins;
    }

    public CmdGameGuessInvitationCancelled setInviterId(int s) {
        this.inviter_id = s;
        return this;
    }

    public int getInviterId() {  
        return this.inviter_id;
    }

    public CmdGameGuessInvitationCancelled setEventId(int s) {
        this.event_id = s;
        return this;
    }

    public int getEventId() {  
        return this.event_id;
    }

}
