package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsOrderAlipay;
import com.dorvonia.protocol.message.CsOrderWeixin;
import com.dorvonia.protocol.message.ScOrderAlipay;
import com.dorvonia.protocol.message.ScOrderWeixin;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "order/": the method name in snake case.
 */
public class OrderService extends BaseProtocolService {

    public OrderService() {
    }

    public static void alipay(CsOrderAlipay in, ServiceCallback<ScOrderAlipay> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("order/alipay").toString();
        request(url, in, ScOrderAlipay.class, callback);
    }

    public static void weixin(CsOrderWeixin in, ServiceCallback<ScOrderWeixin> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("order/weixin").toString();
        request(url, in, ScOrderWeixin.class, callback);
    }
}
