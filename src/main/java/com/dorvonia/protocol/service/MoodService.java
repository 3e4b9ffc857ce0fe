package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsMoodCreate;
import com.dorvonia.protocol.message.ScMoodCreate;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "mood/": the method name in snake case.
 */
public class MoodService extends BaseProtocolService {

    public MoodService() {
    }

    public static void create(CsMoodCreate in, ServiceCallback<ScMoodCreate> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("mood/create").toString();
        request(url, in, ScMoodCreate.class, callback);
    }
}
