package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsVersion;
import com.dorvonia.protocol.message.ScVersion;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "version/": the method name in snake case.
 */
public class VersionService extends BaseProtocolService {

    public VersionService() {
    }

    public static void check(CsVersion in, ServiceCallback<ScVersion> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("version/check").toString();
        request(url, in, ScVersion.class, callback);
    }
}
