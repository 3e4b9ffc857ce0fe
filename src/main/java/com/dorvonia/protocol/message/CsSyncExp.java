/*
 * Holds a request to sync a user's experience points, identified by user id and a client_id for
 * the device, with no sid field.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 同步用户经验值
 * <p> Client --> Server: User Synchronize Experience.
 */
public class CsSyncExp extends Result {

    public String  user_id;// 说明：当前进行登录的用户id
    /**
     * This message sends the device id and no sid.
     */
    public String  client_id;// 说明：唯一标识一个独立客户（手机）的id

    public CsSyncExp setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsSyncExp setClientId(String clientId) {
        this.client_id = clientId;
        return this;
    }

    public String getClientId() {
        return client_id;
    }

    /**
     * Decrypts s, then maps it with Json.parse.
     */
    public static CsSyncExp parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsSyncExp.class);
    }
}
