package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsRedPacketStatus;
import com.dorvonia.protocol.message.ScRedPacketStatus;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "red_packet/": the method name in snake case.
 */
public class RedPacketService extends BaseProtocolService {

    public RedPacketService() {
    }

    public static void status(CsRedPacketStatus in, ServiceCallback<ScRedPacketStatus> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("red_packet/status").toString();
        request(url, in, ScRedPacketStatus.class, callback);
    }
}
