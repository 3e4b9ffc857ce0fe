package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsVideoServer;
import com.dorvonia.protocol.message.ScVideoServer;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "video/": the method name in snake case.
 */
public class VideoService extends BaseProtocolService {

    public VideoService() {
    }

    public static void server(CsVideoServer in, ServiceCallback<ScVideoServer> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("video/server").toString();
        request(url, in, ScVideoServer.class, callback);
    }
}
