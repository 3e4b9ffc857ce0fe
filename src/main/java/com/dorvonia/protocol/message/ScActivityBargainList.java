/*
 * Reply carrying a page of BargainInfo with success, errno, error and an etag. parse runs
 * Encrypt.decrypt on src and then Json.parse on the result, and the setters return this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScActivityBargainList extends Result {
    /**
     * success and errno are false and 0 when nothing sets them.
     */
    public boolean success;
    public int errno;
    public String error;
    /**
     * Empty by default, so callers can iterate without a null check unless setBargains has stored
     * null.
     */
    public ArrayList<BargainInfo> bargains = new ArrayList<>();
    public String etag;

    public ScActivityBargainList() {
    }

    public ScActivityBargainList setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScActivityBargainList setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScActivityBargainList setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScActivityBargainList setBargains(ArrayList<BargainInfo> bargains) {
        this.bargains = bargains;

        return this;
    }

    public ArrayList<BargainInfo> getBargains() {
        return bargains;
    }

    public ScActivityBargainList setEtag(String etag) {
        this.etag = etag;

        return this;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * Decryption comes first, and Json.parse only sees the decrypted text; failures from either
     * step propagate.
     */
    public static ScActivityBargainList parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScActivityBargainList.class);
    }
}
