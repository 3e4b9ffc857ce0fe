package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsForget;
import com.dorvonia.protocol.message.CsForgetAuthcode;
import com.dorvonia.protocol.message.ScForget;
import com.dorvonia.protocol.message.ScForgetAuthcode;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "forget/": the method name in snake case.
 */
public class ForgetService extends BaseProtocolService {

    public ForgetService() {
    }

    public static void authcode(CsForgetAuthcode in, ServiceCallback<ScForgetAuthcode> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("forget/authcode").toString();
        request(url, in, ScForgetAuthcode.class, callback);
    }

    public static void submit(CsForget in, ServiceCallback<ScForget> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("forget/submit").toString();
        request(url, in, ScForget.class, callback);
    }
}
