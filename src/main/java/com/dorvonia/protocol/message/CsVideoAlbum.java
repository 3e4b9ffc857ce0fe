/*
 * Paged album request holding album_id, user_id, device_id, an AlbumType type, and the pair offset
 * and limit. Setters return this for chaining, and parse builds an instance from encrypted text.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVideoAlbum extends Result {
    public CsVideoAlbum() {
    }

    public CsVideoAlbum setAlbumId(int v) {
        this.album_id = v;
        return this;
    }

    public int getAlbumId() {
        return this.album_id;
    }

    public CsVideoAlbum setUserId(String v) {
        this.user_id = v;
        return this;
    }

    public String getUserId() {
        return this.user_id;
    }

    public CsVideoAlbum setDeviceId(String v) {
        this.device_id = v;
        return this;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    public CsVideoAlbum setOffset(int v) {
        this.offset = v;
        return this;
    }

    public int getOffset() {
        return this.offset;
    }

    public CsVideoAlbum setLimit(int v) {
        this.limit = v;
        return this;
    }

    public int getLimit() {
        return this.limit;
    }

    public CsVideoAlbum setType(AlbumType v) {
        this.type = v;
        return this;
    }

    public AlbumType getType() {
        return this.type;
    }

    public int album_id;
    public String user_id;
    public String device_id;
    /**
     * Field initializers run at construction, so new CsVideoAlbum().setAlbumId(5) already carries
     * offset 0 and limit 10 without further setters. Neither setOffset nor setLimit rejects
     * negative or zero values.
     */
    public int offset = 0;
    public int limit = 10;
    /**
     * Enum reference with no initializer, so getType returns null until a value is set.
     */
    public AlbumType type;

    /**
     * Decrypts, then JSON-decodes into this class; exceptions propagate.
     */
    public static CsVideoAlbum parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVideoAlbum.class);
    }
}
