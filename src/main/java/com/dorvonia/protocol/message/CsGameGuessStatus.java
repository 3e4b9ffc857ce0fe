/*
 * Holds user_id, sid and room_id, with chaining setters and a parse method that runs
 * Encrypt.decrypt on the input before Json.parse builds this class from it.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessStatus extends Result {

    public long user_id;
    public String sid;
    /**
     * A String, the same type as RoomInfo.id, so a room id taken from RoomInfo fits here directly.
     */
    public String room_id;

    public CsGameGuessStatus setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessStatus setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessStatus setRoomId(String room_id) {
        this.room_id = room_id;
        return this;
    }

    public String getRoomId() {
        return room_id;
    }

    public static CsGameGuessStatus parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessStatus.class);
    }

}
