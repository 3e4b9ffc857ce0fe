/*
 * Holds a client's query for an order's payment status, keyed by order_no together with the
 * caller's user_id and sid.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 订单支付状态查询
 * <p> Client --> Server: App Order Status.
 */
public class CsOrderStatus extends Result {

    public long    user_id;// 说明：当前进行登录的用户id
    public String  sid;// 说明：当前用户对应的sid（身份识别号）
    public String  order_no;// 说明：订单号

    /**
     * Returns this so setters chain, e.g. new CsOrderStatus().setUserId(7).setSid(s).setOrderNo(n)
     * fills all three fields.
     */
    public CsOrderStatus setUserId(long userId) {
        this.user_id = userId;
        return this;
    }

    public long getUserId() {
        return user_id;
    }

    public CsOrderStatus setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsOrderStatus setOrderNo(String orderNo) {
        this.order_no = orderNo;
        return this;
    }

    public String getOrderNo() {
        return order_no;
    }

    /**
     * Decryption runs before JSON mapping, so s must be the encrypted form and not plain JSON.
     */
    public static CsOrderStatus parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsOrderStatus.class);
    }
}
