/*
 * Holds user_id, sid and room_id, with chaining setters and a parse method that decrypts the input
 * string before Json.parse maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessLeave extends Result {

    public long user_id;
    public String sid;
    /**
     * Held as a String to match RoomInfo.id and the other room-scoped messages.
     */
    public String room_id;

    public CsGameGuessLeave setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessLeave setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessLeave setRoomId(String room_id) {
        this.room_id = room_id;
        return this;
    }

    public String getRoomId() {
        return room_id;
    }

    public static CsGameGuessLeave parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessLeave.class);
    }

}
