/*
 * Holds one video album page from an encrypted reply. It carries the album id and title, an
 * author, a level, counts, last update text and a list of VideoItem entries, plus the usual
 * success and error fields. parse decrypts the string with Encrypt.decrypt and passes the plain
 * text to Json.parse for this class. Each setter returns this, so an album can be built in one
 * chain.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScVideoAlbum extends Result {
    public int success;
    public int errno;
    public String errfield;
    public String error;
    public int album_id;
    public String author;
    public int level;
    /**
     * count and total are separate ints; nothing here relates either of them to items.size().
     */
    public int count;
    public int total;
    public String title;
    /**
     * last_update stays as raw text; no date parsing happens here.
     */
    public String last_update;
    /**
     * Empty list at construction. setItems stores the passed list itself, and setItems(null)
     * leaves getItems returning null.
     */
    public ArrayList<VideoItem> items = new ArrayList<VideoItem> ();

    public ScVideoAlbum setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScVideoAlbum setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScVideoAlbum setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }

    public String getErrfield() {
        return errfield;
    }

    public ScVideoAlbum setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScVideoAlbum setAlbumId(int album_id) {
        this.album_id = album_id;
        return this;
    }

    public int getAlbumId() {
        return album_id;
    }

    public ScVideoAlbum setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public ScVideoAlbum setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public ScVideoAlbum setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }

    public ScVideoAlbum setTotal(int total) {
        this.total = total;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public ScVideoAlbum setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ScVideoAlbum setLastUpdate(String last_update) {
        this.last_update = last_update;
        return this;
    }

    public String getLastUpdate() {
        return last_update;
    }

    public ScVideoAlbum setItems(ArrayList<VideoItem> items) {
        this.items = items;
        return this;
    }

    public ArrayList<VideoItem> getItems() {
        return items;
    }


    /**
     * Both steps may throw, and the exception reaches the caller unchanged.
     */
    public static ScVideoAlbum parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScVideoAlbum.class); }
}
