package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsInterestCreate;
import com.dorvonia.protocol.message.CsInterestMyCategory;
import com.dorvonia.protocol.message.ScInterestCreate;
import com.dorvonia.protocol.message.ScInterestMyCategory;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "interest/": the method name in snake case.
 */
public class InterestService extends BaseProtocolService {

    public InterestService() {
    }

    public static void create(CsInterestCreate in, ServiceCallback<ScInterestCreate> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("interest/create").toString();
        request(url, in, ScInterestCreate.class, callback);
    }

    public static void myCategory(CsInterestMyCategory in, ServiceCallback<ScInterestMyCategory> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("interest/my_category").toString();
        request(url, in, ScInterestMyCategory.class, callback);
    }
}
