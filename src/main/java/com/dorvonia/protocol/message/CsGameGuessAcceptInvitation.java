/*
 * Holds a user_id, a sid and a numeric event_id, with setters that return this so a whole message
 * can be built in one chained expression. parse turns a string back into this class by decrypting
 * it first and then mapping the JSON onto the class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessAcceptInvitation extends Result {

    public long user_id;
    public String sid;
    /**
     * event_id is a long here, unlike the String event_id in CsGameGuessBeingInvited, so moving a
     * value between the two needs an explicit conversion.
     */
    public long event_id;

    public CsGameGuessAcceptInvitation setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessAcceptInvitation setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessAcceptInvitation setEventId(long event_id) {
        this.event_id = event_id;
        return this;
    }

    public long getEventId() {
        return event_id;
    }

    public static CsGameGuessAcceptInvitation parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessAcceptInvitation.class);
    }

}
