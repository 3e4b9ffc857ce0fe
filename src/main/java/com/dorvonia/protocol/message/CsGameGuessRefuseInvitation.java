/*
 * Holds user_id, sid and a numeric event_id; the setters chain by returning this, and parse
 * decrypts a string and then maps the JSON onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessRefuseInvitation extends Result {

    public long user_id;
    public String sid;
    /**
     * A long, like the event_id in CsGameGuessAcceptInvitation and unlike the String event_id in
     * CsGameGuessBeingInvited.
     */
    public long event_id;

    public CsGameGuessRefuseInvitation setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessRefuseInvitation setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessRefuseInvitation setEventId(long event_id) {
        this.event_id = event_id;
        return this;
    }

    public long getEventId() {
        return event_id;
    }

    public static CsGameGuessRefuseInvitation parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessRefuseInvitation.class);
    }

}
