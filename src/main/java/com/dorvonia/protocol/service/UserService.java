package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsSingin;
import com.dorvonia.protocol.message.CsUserEdit;
import com.dorvonia.protocol.message.CsUserGeo;
import com.dorvonia.protocol.message.CsUserInfo;
import com.dorvonia.protocol.message.CsUserMsg;
import com.dorvonia.protocol.message.CsUserNearby;
import com.dorvonia.protocol.message.CsUserSearch;
import com.dorvonia.protocol.message.CsUserSyncHx;
import com.dorvonia.protocol.message.ScSignin;
import com.dorvonia.protocol.message.ScUserEdit;
import com.dorvonia.protocol.message.ScUserGeo;
import com.dorvonia.protocol.message.ScUserInfo;
import com.dorvonia.protocol.message.ScUserMsg;
import com.dorvonia.protocol.message.ScUserNearby;
import com.dorvonia.protocol.message.ScUserSearch;
import com.dorvonia.protocol.message.ScUserSyncHx;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "user/": the method name in snake case.
 */
public class UserService extends BaseProtocolService {

    public UserService() {
    }

    public static void syncHx(CsUserSyncHx in, ServiceCallback<ScUserSyncHx> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/sync_hx").toString();
        request(url, in, ScUserSyncHx.class, callback);
    }

    public static void info(CsUserInfo in, ServiceCallback<ScUserInfo> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/info").toString();
        request(url, in, ScUserInfo.class, callback);
    }

    public static void edit(CsUserEdit in, ServiceCallback<ScUserEdit> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/edit").toString();
        request(url, in, ScUserEdit.class, callback);
    }

    public static void geo(CsUserGeo in, ServiceCallback<ScUserGeo> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/geo").toString();
        request(url, in, ScUserGeo.class, callback);
    }

    public static void msg(CsUserMsg in, ServiceCallback<ScUserMsg> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/msg").toString();
        request(url, in, ScUserMsg.class, callback);
    }

    public static void search(CsUserSearch in, ServiceCallback<ScUserSearch> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/search").toString();
        request(url, in, ScUserSearch.class, callback);
    }

    public static void nearby(CsUserNearby in, ServiceCallback<ScUserNearby> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/nearby").toString();
        request(url, in, ScUserNearby.class, callback);
    }

    public static void signin(CsSingin in, ServiceCallback<ScSignin> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("user/signin").toString();
        request(url, in, ScSignin.class, callback);
    }
}
