package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsLogin;
import com.dorvonia.protocol.message.ScLogin;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "login/": the method name in snake case.
 */
public class LoginService extends BaseProtocolService {

    public LoginService() {
    }

    public static void submit(CsLogin in, ServiceCallback<ScLogin> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("login/submit").toString();
        request(url, in, ScLogin.class, callback);
    }
}
