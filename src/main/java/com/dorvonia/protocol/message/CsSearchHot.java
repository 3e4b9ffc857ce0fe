/*
 * Carries a String user_id and a device_id, with setters that return this for chaining and a parse
 * method that decrypts the input string and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsSearchHot extends Result {

    public String user_id;
    public String device_id;

    public CsSearchHot setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsSearchHot setDeviceId(String device_id) {
        this.device_id = device_id;
        return this;
    }

    public String getDeviceId() {
        return device_id;
    }

    public static CsSearchHot parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsSearchHot.class);
    }

}
