/*
 * Carries a search request made of three Strings, sid, user_id and keyword. An instance is built
 * either by chaining setters on a new object or by decoding text through parse, and any field left
 * unset reads as null.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsUserSearch extends Result {
    public CsUserSearch() {
    }

    public CsUserSearch setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsUserSearch setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsUserSearch setKeyword(String v) {
        this.keyword = v;
        return this;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String sid;
    public String user_id;
    public String keyword;

    /**
     * The argument goes through Encrypt.decrypt first, and that result is passed with this class
     * to Json.parse. Any exception from either step reaches the caller, since the method declares
     * throws Exception.
     */
    public static CsUserSearch parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsUserSearch.class);
    }
}
