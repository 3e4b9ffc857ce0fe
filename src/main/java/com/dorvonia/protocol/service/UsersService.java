package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsUsersInfo;
import com.dorvonia.protocol.message.CsUsersMobile;
import com.dorvonia.protocol.message.ScUsersInfo;
import com.dorvonia.protocol.message.ScUsersMobile;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "users/": the method name in snake case.
 */
public class UsersService extends BaseProtocolService {

    public UsersService() {
    }

    public static void info(CsUsersInfo in, ServiceCallback<ScUsersInfo> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("users/info").toString();
        request(url, in, ScUsersInfo.class, callback);
    }

    public static void mobile(CsUsersMobile in, ServiceCallback<ScUsersMobile> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("users/mobile").toString();
        request(url, in, ScUsersMobile.class, callback);
    }
}
