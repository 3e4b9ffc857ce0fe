/*
 * Same shape as the bargain list reply: a boolean success, errno, error, a BargainInfo list and an
 * etag, filled by decrypting src and handing the text to Json.parse. Setters return this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScActivityBargainMore extends Result {
    public boolean success;
    public int errno;
    public String error;
    /**
     * Initialized empty; setBargains replaces the reference, not the contents.
     */
    public ArrayList<BargainInfo> bargains = new ArrayList<>();
    /**
     * etag is stored and returned as given; the class neither compares nor checks it.
     */
    public String etag;

    public ScActivityBargainMore() {
    }

    public ScActivityBargainMore setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScActivityBargainMore setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScActivityBargainMore setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScActivityBargainMore setBargains(ArrayList<BargainInfo> bargains) {
        this.bargains = bargains;

        return this;
    }

    public ArrayList<BargainInfo> getBargains() {
        return bargains;
    }

    public ScActivityBargainMore setEtag(String etag) {
        this.etag = etag;

        return this;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * A decryption or JSON failure surfaces as the declared Exception; nothing here catches it, so
     * no object is returned in that case.
     */
    public static ScActivityBargainMore parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScActivityBargainMore.class);
    }
}
