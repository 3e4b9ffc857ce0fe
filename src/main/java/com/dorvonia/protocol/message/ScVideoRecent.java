/*
 * Holds a page of recent videos from an encrypted reply. It carries a list of VideoItem entries
 * with count and total, plus success and error fields. parse decrypts the text and then lets
 * Json.parse build this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScVideoRecent extends Result {
    public int success;
    public int errno;
    public String errfield;
    public String error;
    /**
     * count and total are stored as given; no check compares them to each other or to the list
     * length.
     */
    public int count;
    public int total;
    /**
     * Starts as an empty list. setItems keeps the caller's list by reference, so changes made
     * through that list later show up here.
     */
    public ArrayList<VideoItem> items = new ArrayList<VideoItem> ();

    public ScVideoRecent setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScVideoRecent setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScVideoRecent setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }

    public String getErrfield() {
        return errfield;
    }

    public ScVideoRecent setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScVideoRecent setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }

    public ScVideoRecent setTotal(int total) {
        this.total = total;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public ScVideoRecent setItems(ArrayList<VideoItem> items) {
        this.items = items;
        return this;
    }

    public ArrayList<VideoItem> getItems() {
        return items;
    }

    public static ScVideoRecent parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScVideoRecent.class); }
}
