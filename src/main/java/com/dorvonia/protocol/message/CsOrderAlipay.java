/*
 * Holds the fields a client sends to create an Alipay order, and can rebuild itself from an
 * encrypted wire string; setters return the same instance so calls chain.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 支付宝创建订单
 * <p> Client --> Server: App Alipay Sign/Create.
 */
public class CsOrderAlipay extends Result {

    public long    user_id;// 说明：当前进行登录的用户id
    public String  sid;// 说明：当前用户对应的sid（身份识别号）
    public String  order_no;// 说明：订单号

    public CsOrderAlipay setUserId(long userId) {
        this.user_id = userId;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsOrderAlipay setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsOrderAlipay setOrderNo(String orderNo) {
        this.order_no = orderNo;
        return this;
    }

    public String getOrderNo() {
        return order_no;
    }

    /**
     * Decrypts s with Encrypt.decrypt, then maps the plaintext onto a new CsOrderAlipay via
     * Json.parse; exceptions from either step reach the caller.
     */
    public static CsOrderAlipay parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsOrderAlipay.class);
    }
}
