package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsWalkStatus;
import com.dorvonia.protocol.message.CsWalkSync;
import com.dorvonia.protocol.message.CsWalkTask;
import com.dorvonia.protocol.message.ScWalkStatus;
import com.dorvonia.protocol.message.ScWalkSync;
import com.dorvonia.protocol.message.ScWalkTask;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "walk/": the method name in snake case.
 */
public class WalkService extends BaseProtocolService {

    public WalkService() {
    }

    public static void status(CsWalkStatus in, ServiceCallback<ScWalkStatus> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("walk/status").toString();
        request(url, in, ScWalkStatus.class, callback);
    }

    public static void task(CsWalkTask in, ServiceCallback<ScWalkTask> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("walk/task").toString();
        request(url, in, ScWalkTask.class, callback);
    }

    public static void sync(CsWalkSync in, ServiceCallback<ScWalkSync> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("walk/sync").toString();
        request(url, in, ScWalkSync.class, callback);
    }
}
