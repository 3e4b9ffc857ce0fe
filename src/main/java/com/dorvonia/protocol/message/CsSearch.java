/*
 * Holds the fields of a search: user_id, device_id, a keyword and an offset and limit pair. Each
 * setter returns this so a query can be built in one chain, and parse decrypts a string before
 * Json.parse maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsSearch extends Result {

    /**
     * user_id is a String here, unlike the numeric user_id in the game messages.
     */
    public String user_id;
    public String device_id;
    public String keyword;
    /**
     * A new instance starts with offset 0 and limit 10, so new CsSearch().setKeyword(k) carries
     * offset 0 and limit 10 unless setOffset or setLimit changes them.
     */
    public int offset = 0;
    public int limit = 10;

    public CsSearch setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsSearch setDeviceId(String device_id) {
        this.device_id = device_id;
        return this;
    }

    public String getDeviceId() {
        return device_id;
    }

    public CsSearch setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public CsSearch setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public CsSearch setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public static CsSearch parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), CsSearch.class);
    }

}
