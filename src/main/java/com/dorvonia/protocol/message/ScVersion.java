/*
 * Describes an update check result decrypted from the server's reply. parse decrypts with
 * Encrypt.decrypt, then Json.parse builds this class. It has no success or error fields of its
 * own, unlike the other replies here.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScVersion extends Result {
    public boolean has_update ;
    /**
     * version_code is a String, so comparing two codes compares text, not numbers, unless the
     * caller converts them.
     */
    public String version_code ;
    public String version_name;
    public String description;
    public String url;
    /**
     * force and has_update are independent booleans; nothing here stops force being true while
     * has_update is false.
     */
    public boolean force;

    public ScVersion setHasUpdate(boolean has_update) {
        this.has_update = has_update;
        return this;
    }

    public boolean getHasUpdate() {
        return has_update;
    }

    public ScVersion setVersionCode(String code) {
        this.version_code = code;
        return this;
    }

    public String getVersionCode() {
        return version_code;
    }

    public ScVersion setVersionName(String name) {
        this.version_name = name;
        return this;
    }

    public String getVersionName() {
        return version_name;
    }

    public ScVersion setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ScVersion setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ScVersion setForce(boolean force) {
        this.force = force;
        return this;
    }

    public boolean getForce() {
        return force;
    }

    public static ScVersion parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScVersion.class); }
}
