/*
 * Pairs a long user_id with a String name. The setters chain, and parse decodes encrypted text
 * into an instance.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class MerchantInfo extends Result {
    public MerchantInfo() {
    }

    public MerchantInfo setUserId(long v) {
        this.user_id = v;
        return this;
    }

    public long getUserId() {
        return this.user_id;
    }

    public MerchantInfo setName(String v) {
        this.name = v;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public long user_id;
    public String name;

    /**
     * Runs Encrypt.decrypt, then Json.parse with MerchantInfo.class; failures surface as the
     * declared Exception.
     */
    public static MerchantInfo parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), MerchantInfo.class);
    }
}
