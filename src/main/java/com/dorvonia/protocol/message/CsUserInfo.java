/*
 * Holds a request for a user's profile: sid and user_id identify the caller, and request_user_id,
 * request_mobile and request_id2 name the user to look up. Setters chain and parse rebuilds it
 * from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 返回用户信息
 * <p> Client --> Server: User Info.
 */
public class CsUserInfo extends Result {

    public String  sid;// 说明：当前用户对应的sid（身份识别号）
    public String  user_id;// 说明：当前进行登录的用户id
    /**
     * The two int lookup fields default to 0 when unset, while request_mobile defaults to null.
     */
    public int     request_user_id;// 说明：查看用户id
    public String  request_mobile;// 说明：查看手机号
    public int     request_id2;// 说明：查看普通id

    public CsUserInfo setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsUserInfo setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsUserInfo setRequestUserId(int requestUserId) {
        this.request_user_id = requestUserId;
        return this;
    }

    public int getRequestUserId() {
        return request_user_id;
    }

    public CsUserInfo setRequestMobile(String requestMobile) {
        this.request_mobile = requestMobile;
        return this;
    }

    public String getRequestMobile() {
        return request_mobile;
    }

    /**
     * Returns this, e.g. new CsUserInfo().setSid(s).setUserId(u).setRequestId2(42) sets only the
     * id2 lookup.
     */
    public CsUserInfo setRequestId2(int requestId2) {
        this.request_id2 = requestId2;
        return this;
    }

    public int getRequestId2() {
        return request_id2;
    }

    /**
     * Decrypts s, then maps it with Json.parse.
     */
    public static CsUserInfo parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsUserInfo.class);
    }
}
