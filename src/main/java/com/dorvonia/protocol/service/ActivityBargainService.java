package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsActivityBargainIndex;
import com.dorvonia.protocol.message.CsActivityBargainList;
import com.dorvonia.protocol.message.CsActivityBargainMore;
import com.dorvonia.protocol.message.ScActivityBargainIndex;
import com.dorvonia.protocol.message.ScActivityBargainList;
import com.dorvonia.protocol.message.ScActivityBargainMore;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "activity_bargain/": the method name in snake case.
 */
public class ActivityBargainService extends BaseProtocolService {

    public ActivityBargainService() {
    }

    public static void index(CsActivityBargainIndex in, ServiceCallback<ScActivityBargainIndex> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("activity_bargain/index").toString();
        request(url, in, ScActivityBargainIndex.class, callback);
    }

    public static void list(CsActivityBargainList in, ServiceCallback<ScActivityBargainList> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("activity_bargain/list").toString();
        request(url, in, ScActivityBargainList.class, callback);
    }

    public static void more(CsActivityBargainMore in, ServiceCallback<ScActivityBargainMore> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("activity_bargain/more").toString();
        request(url, in, ScActivityBargainMore.class, callback);
    }
}
