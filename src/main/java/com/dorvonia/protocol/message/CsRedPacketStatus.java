/*
 * Holds a client's query on whether a pending group red packet has been paid, identified by the
 * packet id and the caller's sid and user_id.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 获取红包付款状态
 * <p> Client --> Server: App Red-Packet Status.
 */
public class CsRedPacketStatus extends Result {

    /**
     * The packet id is a String while user_id is a long; when unset they are null and 0.
     */
    public String  id;// 说明：待发的群红包id
    public String  sid;// 说明：当前用户对应的sid（身份识别号）
    public long    user_id;// 说明：当前进行登录的用户id

    public CsRedPacketStatus setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsRedPacketStatus setUserId(long userId) {
        this.user_id = userId;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsRedPacketStatus setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * Decrypts s, then maps the text with Json.parse.
     */
    public static CsRedPacketStatus parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsRedPacketStatus.class);
    }
}
