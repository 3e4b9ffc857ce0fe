/*
 * Refused guessing-game invitation, holding the invitee id, the room id and two reason strings,
 * built by decrypting the string and mapping it with Json. Each setter returns the same instance
 * so that calls can be chained.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessInviteRefused extends Result {
    public int invitee_id;
    public String room_id;
    /**
     * The reason and short reason are separate strings; nothing here derives one from the other.
     */
    public String reason;
    public String short_reason;

    /**
     * Decryption runs before mapping; an exception from either step reaches the caller.
     */
    public static CmdGameGuessInviteRefused parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CmdGameGuessInviteRefused ins = Json.parse( s, CmdGameGuessInviteRefused.class );
        return ins;
    }

    public CmdGameGuessInviteRefused setInviteeId(int s) {
        this.invitee_id = s;
        return this;
    }

    public int getInviteeId() {  
        return this.invitee_id;
    }

    public CmdGameGuessInviteRefused setRoomId(String s) {
        this.room_id = s;
        return this;
    }

    public String getRoomId() {  
        return this.room_id;
    }

    public CmdGameGuessInviteRefused setReason(String s) {
        this.reason = s;
        return this;
    }

    public String getReason() {  
        return this.reason;
    }

    public CmdGameGuessInviteRefused setShortReason(String s) {
        this.short_reason = s;
        return this;
    }

    public String getShortReason() {  
        return this.short_reason;
    }

}
