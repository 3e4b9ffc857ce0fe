/*
 * Pairs an id with a description. parse decrypts src and passes the result to Json.parse, and the
 * setters return this so they chain.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class RedPacket extends Result {
    public String id;
    public String description;

    public RedPacket() {
    }

    public RedPacket setId(String id) {
        this.id = id;

        return this;
    }

    public String getId() {
        return id;
    }

    public RedPacket setDescription(String description) {
        this.description = description;

        return this;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Errors from decryption or parsing are thrown to the caller unhandled.
     */
    public static RedPacket parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, RedPacket.class);
    }
}
