/*
 * Holds user_id, sid and event_id; each setter returns the instance for chaining, and parse
 * decrypts its string argument and maps the resulting JSON onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsGameGuessBeingInvited extends Result {

    public long user_id;
    public String sid;
    /**
     * event_id is kept as text here, while the accept and refuse messages hold event_id as a long,
     * so passing a value between them needs an explicit parse or format.
     */
    public String event_id;

    public CsGameGuessBeingInvited setUserId(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsGameGuessBeingInvited setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsGameGuessBeingInvited setEventId(String event_id) {
        this.event_id = event_id;
        return this;
    }

    public String getEventId() {
        return event_id;
    }

    public static CsGameGuessBeingInvited parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsGameGuessBeingInvited.class);
    }

}
