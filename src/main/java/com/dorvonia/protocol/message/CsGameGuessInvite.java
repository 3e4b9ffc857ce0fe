/*
 * Holds user_id, sid, room_id and friend_ids; every setter returns this so the fields can be
 * filled in one chain in any order. parse decrypts the input and lets Json.parse map it onto this
 * class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessInvite extends Result {

    public long user_id;
    public String sid;
    public String room_id;
    /**
     * friend_ids is one String rather than a list, so any splitting into separate ids falls to the
     * code that reads it.
     */
    public String friend_ids;

    public CsGameGuessInvite setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessInvite setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessInvite setFriendIds(String friend_ids) {
        this.friend_ids = friend_ids;
        return this;
    }

    public String getFriendIds() {
        return friend_ids;
    }

    public CsGameGuessInvite setRoomId(String room_id) {
        this.room_id = room_id;
        return this;
    }

    public String getRoomId() {
        return room_id;
    }

    public static CsGameGuessInvite parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessInvite.class);
    }

}
