package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsImageUpload;
import com.dorvonia.protocol.message.ScImageUpload;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "image/": the method name in snake case.
 */
public class ImageService extends BaseProtocolService {

    public ImageService() {
    }

    public static void upload(CsImageUpload in, ServiceCallback<ScImageUpload> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("image/upload").toString();
        request(url, in, ScImageUpload.class, callback);
    }
}
