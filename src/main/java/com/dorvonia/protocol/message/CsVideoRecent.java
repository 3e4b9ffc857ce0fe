/*
 * Paged request with user_id, sid and device_id Strings plus offset and limit ints. Unlike
 * CsVideoAlbum, it has no album_id or type. Setters return this, so paging values can be chained
 * onto the identifying ones.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVideoRecent extends Result {
    public CsVideoRecent() {
    }

    public CsVideoRecent setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsVideoRecent setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public CsVideoRecent setDeviceId(String v) {
        this.device_id = v;
        return this;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    public CsVideoRecent setOffset(int v) {
        this.offset = v;
        return this;
    }

    public int getOffset() {
        return this.offset;
    }

    public CsVideoRecent setLimit(int v) {
        this.limit = v;
        return this;
    }

    public int getLimit() {
        return this.limit;
    }

    public String user_id;
    public String sid;
    public String device_id;
    /**
     * Initializers set 0 and 10 at construction, so new CsVideoRecent().setOffset(20) still
     * reports getLimit() as 10. Neither setter checks sign or size.
     */
    public int offset = 0;
    public int limit = 10;

    /**
     * Decrypts the input, then maps the JSON onto CsVideoRecent; either step may throw.
     */
    public static CsVideoRecent parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVideoRecent.class);
    }
}
