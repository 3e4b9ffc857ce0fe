/*
 * Holds one album entry read from an encrypted JSON message: parse decrypts the string with
 * Encrypt, then Json maps it onto the public snake_case fields. Each setter returns the same
 * instance so that calls can be chained.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class AlbumItem extends Result {
    public int album_id;
    public String title;
    public String summary;
    public String image;

    /**
     * Decryption must come first because Json is given only the plain text; an exception from
     * either step reaches the caller.
     */
    public static AlbumItem parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        AlbumItem ins = Json.parse( s, AlbumItem.class );
        return ins;
    }

    public AlbumItem setAlbumId(int s) {
        this.album_id = s;
        return this;
    }

    public int getAlbumId() {  
        return this.album_id;
    }

    public AlbumItem setTitle(String s) {
        this.title = s;
        return this;
    }

    public String getTitle() {  
        return this.title;
    }

    public AlbumItem setSummary(String s) {
        this.summary = s;
        return this;
    }

    public String getSummary() {  
        return this.summary;
    }

    public AlbumItem setImage(String s) {
        this.image = s;
        return this;
    }

    public String getImage() {  
        return this.image;
    }

}
