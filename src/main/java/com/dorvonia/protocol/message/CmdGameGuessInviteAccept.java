/*
 * Accepted guessing-game invitation, holding the invitee id and a room id, built by decrypting the
 * string and JSON-mapping it. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessInviteAccept extends Result {
    public int invitee_id;
    /**
     * The room id is a string, unlike the int user ids.
     */
    public String room_id;

    public static CmdGameGuessInviteAccept parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CmdGameGuessInviteAccept ins = Json.parse( s, CmdGameGuessInviteAccept.class );
        return ins;
    }

    public CmdGameGuessInviteAccept setInviteeId(int s) {
        this.invitee_id = s;
        return this;
    }

    public int getInviteeId() {  
        return this.invitee_id;
    }

    public CmdGameGuessInviteAccept setRoomId(String s) {
        this.room_id = s;
        return this;
    }

    public String getRoomId() {  
        return this.room_id;
    }

}
