package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsPortraitUpload;
import com.dorvonia.protocol.message.ScPortraitUpload;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "portrait/": the method name in snake case.
 */
public class PortraitService extends BaseProtocolService {

    public PortraitService() {
    }

    public static void upload(CsPortraitUpload in, ServiceCallback<ScPortraitUpload> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("portrait/upload").toString();
        request(url, in, ScPortraitUpload.class, callback);
    }
}
