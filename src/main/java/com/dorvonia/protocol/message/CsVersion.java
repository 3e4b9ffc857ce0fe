/*
 * Describes a client through eight String fields, from pt and ver to os_ver and mobile_info. None
 * has an initializer, so any field not set reads as null. Setters return this, so a caller can
 * fill all eight in one chained expression such as new CsVersion().setPt(p).setVer(v). parse takes
 * the other path, turning encrypted text into an instance.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsVersion extends Result {
    public CsVersion() {
    }

    public CsVersion setPt(String v) {
        this.pt = v;
        return this;
    }

    public String getPt() {
        return this.pt;
    }

    public CsVersion setVer(String v) {
        this.ver = v;
        return this;
    }

    public String getVer() {
        return this.ver;
    }

    public CsVersion setChannel(String v) {
        this.channel = v;
        return this;
    }

    public String getChannel() {
        return this.channel;
    }

    public CsVersion setSerial(String v) {
        this.serial = v;
        return this;
    }

    public String getSerial() {
        return this.serial;
    }

    public CsVersion setStore(String v) {
        this.store = v;
        return this;
    }

    public String getStore() {
        return this.store;
    }

    public CsVersion setResolution(String v) {
        this.resolution = v;
        return this;
    }

    public String getResolution() {
        return this.resolution;
    }

    public CsVersion setOsVer(String v) {
        this.os_ver = v;
        return this;
    }

    public String getOsVer() {
        return this.os_ver;
    }

    public CsVersion setMobileInfo(String v) {
        this.mobile_info = v;
        return this;
    }

    public String getMobileInfo() {
        return this.mobile_info;
    }

    /**
     * The fields are public, so code can assign them directly. The setters add nothing beyond
     * returning this.
     */
    public String pt;
    public String ver;
    public String channel;
    public String serial;
    public String store;
    public String resolution;
    public String os_ver;
    public String mobile_info;

    /**
     * Calls Encrypt.decrypt first, then Json.parse with CsVersion.class; either call may throw.
     */
    public static CsVersion parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), CsVersion.class);
    }
}
