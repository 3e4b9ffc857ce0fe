/*
 * Reply for the bargain index: a success flag with errno and error, the category list, one
 * PromotionZone, the bargain list and an etag. parse decrypts src before Json.parse fills an
 * instance, and each setter returns this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScActivityBargainIndex extends Result {
    /**
     * success is a boolean here, while some other replies in this package use an int for the same
     * name, so check the type before comparing it.
     */
    public boolean success;
    public int errno;
    public String error;
    /**
     * Both lists start empty rather than null; promotion has no default and stays null until it is
     * set.
     */
    public ArrayList<BargainCategoryInfo> categories = new ArrayList<>();
    public PromotionZone promotion;
    public ArrayList<BargainInfo> bargains = new ArrayList<>();
    public String etag;

    public ScActivityBargainIndex() {
    }

    public ScActivityBargainIndex setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScActivityBargainIndex setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScActivityBargainIndex setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScActivityBargainIndex setCategories(ArrayList<BargainCategoryInfo> categories) {
        this.categories = categories;

        return this;
    }

    public ArrayList<BargainCategoryInfo> getCategories() {
        return categories;
    }

    public ScActivityBargainIndex setPromotion(PromotionZone promotion) {
        this.promotion = promotion;

        return this;
    }

    public PromotionZone getPromotion() {
        return promotion;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getBargains.
     */
    public ScActivityBargainIndex setBargains(ArrayList<BargainInfo> bargains) {
        this.bargains = bargains;

        return this;
    }

    public ArrayList<BargainInfo> getBargains() {
        return bargains;
    }

    public ScActivityBargainIndex setEtag(String etag) {
        this.etag = etag;

        return this;
    }

    public String getEtag() {
        return etag;
    }

    public static ScActivityBargainIndex parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScActivityBargainIndex.class);
    }
}
