/*
 * Decrypts a reply and parses it into a single list of url strings. The list starts empty, and
 * setUrl replaces it with the caller's own list.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScVideoServer extends Result {
    public ArrayList<String> url = new ArrayList<String>();

    public ScVideoServer setUrl(ArrayList<String> url) {
        this.url = url;
        return this;
    }

    public ArrayList<String> getUrl() {
        return url;
    }

    public static ScVideoServer parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScVideoServer.class); }
}
