/*
 * Holds user_id, sid and room_id, with setters that return this for chaining and a parse method
 * that decrypts its input and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessReady extends Result {

    public long user_id;
    public String sid;
    /**
     * A String like RoomInfo.id, so the id of a room from RoomInfo can be passed in unchanged.
     */
    public String room_id;

    public CsGameGuessReady setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessReady setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessReady setRoomId(String room_id) {
        this.room_id = room_id;
        return this;
    }

    public String getRoomId() {
        return room_id;
    }

    public static CsGameGuessReady parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessReady.class);
    }

}
