package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsFriendInvite;
import com.dorvonia.protocol.message.CsFriendName2;
import com.dorvonia.protocol.message.ScFriendInvite;
import com.dorvonia.protocol.message.ScFriendName2;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "friend/": the method name in snake case.
 */
public class FriendService extends BaseProtocolService {

    public FriendService() {
    }

    public static void invite(CsFriendInvite in, ServiceCallback<ScFriendInvite> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("friend/invite").toString();
        request(url, in, ScFriendInvite.class, callback);
    }

    public static void name2(CsFriendName2 in, ServiceCallback<ScFriendName2> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("friend/name2").toString();
        request(url, in, ScFriendName2.class, callback);
    }
}
