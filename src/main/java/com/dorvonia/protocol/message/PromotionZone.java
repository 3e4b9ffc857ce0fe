/*
 * A titled group of BargainInfo entries, built in parse by decrypting src and passing the text to
 * Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class PromotionZone extends Result {
    public String title;
    /**
     * Starts as an empty list, so getBargains returns non-null until setBargains stores another
     * reference, which may be null.
     */
    public ArrayList<BargainInfo> bargains = new ArrayList<>();

    public PromotionZone() {
    }

    public PromotionZone setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public PromotionZone setBargains(ArrayList<BargainInfo> bargains) {
        this.bargains = bargains;

        return this;
    }

    public ArrayList<BargainInfo> getBargains() {
        return bargains;
    }

    public static PromotionZone parse(String src) throws Exception {
        src = Encrypt.decrypt(src);

        return Json.parse(src, PromotionZone.class);
    }
}
