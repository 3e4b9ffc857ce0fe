package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsWalletStatus;
import com.dorvonia.protocol.message.ScWalletStatus;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "wallet/": the method name in snake case.
 */
public class WalletService extends BaseProtocolService {

    public WalletService() {
    }

    public static void status(CsWalletStatus in, ServiceCallback<ScWalletStatus> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("wallet/status").toString();
        request(url, in, ScWalletStatus.class, callback);
    }
}
