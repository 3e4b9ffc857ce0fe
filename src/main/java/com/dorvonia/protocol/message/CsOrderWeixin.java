/*
 * Holds the fields a client sends to create a WeChat Pay order: user id, session id and order
 * number, with chaining setters and a parse that reads an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 微信创建订单
 * <p> Client --> Server: App Weixin Order Create.
 */
public class CsOrderWeixin extends Result {

    public long    user_id;// 说明：uid
    public String  sid;// 说明：session_id
    public String  order_no;// 说明：订单号

    public CsOrderWeixin setUserId(long userId) {
        this.user_id = userId;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsOrderWeixin setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsOrderWeixin setOrderNo(String orderNo) {
        this.order_no = orderNo;
        return this;
    }

    public String getOrderNo() {
        return order_no;
    }

    /**
     * Decrypts s and maps the resulting text onto a new CsOrderWeixin with Json.parse; any failure
     * surfaces as a thrown exception.
     */
    public static CsOrderWeixin parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsOrderWeixin.class);
    }
}
