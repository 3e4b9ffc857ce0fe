package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsMessageHistory;
import com.dorvonia.protocol.message.ScMessageHistory;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "message/": the method name in snake case.
 */
public class MessageService extends BaseProtocolService {

    public MessageService() {
    }

    public static void history(CsMessageHistory in, ServiceCallback<ScMessageHistory> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("message/history").toString();
        request(url, in, ScMessageHistory.class, callback);
    }
}
