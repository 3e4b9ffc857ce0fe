/*
 * Static client entry points for search: each method sends its request message to a fixed relative
 * path under search/ through the inherited request method, naming the reply class that pairs with
 * the callback's type.
 */
package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsSearch;
import com.dorvonia.protocol.message.CsSearchHot;
import com.dorvonia.protocol.message.ScSearch;
import com.dorvonia.protocol.message.ScSearchHot;
import com.dorvonia.protocol.utils.ServiceCallback;

public class SearchService extends BaseProtocolService {

    public SearchService() {
    }

    /**
     * 热门搜索
     */
    public static void hot(CsSearchHot in, ServiceCallback<ScSearchHot> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("search/hot").toString();
        request(url, in, ScSearchHot.class, callback);
    }

    /**
     * 搜索
     */
    public static void index(CsSearch in, ServiceCallback<ScSearch> callback) {
        StringBuilder sb = new StringBuilder();
        // Method index maps to search/index, not to a bare search path.
        String url = sb.append("search/index").toString();
        request(url, in, ScSearch.class, callback);
    }
}
