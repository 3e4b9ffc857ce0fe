/*
 * Holds one category entry read from an encrypted message: parse decrypts the string, then Json
 * maps it onto the public snake_case fields. Getters and setters touch only their own field, and
 * each setter returns the same instance so that calls can be chained.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CategoryInfo extends Result {
    public int id;
    public String name;
    public String thumb_url;
    /**
     * Plain ints with no range checks on set.
     */
    public int user_count;
    public int version;
    public String url;  //链接到该区的页面

    /**
     * Decryption must precede mapping; an exception from either step reaches the caller.
     */
    public static CategoryInfo parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        CategoryInfo ins = Json.parse( s, CategoryInfo.class );
        return ins;
    }

    public CategoryInfo setId(int s) {
        this.id = s;
        return this;
    }
    public int getId() {
        return this.id;
    }

    public CategoryInfo setName(String s) {
        this.name = s;
        return this;
    }
    public String getName() {
        return this.name;
    }

    public CategoryInfo setThumbUrl(String s) {
        this.thumb_url = s;
        return this;
    }
    public String getThumbUrl() {
        return this.thumb_url;
    }

    public CategoryInfo setUserCount(int s) {
        this.user_count = s;
        return this;
    }
    public int getUserCount() {
        return this.user_count;
    }

    public CategoryInfo setVersion(int s) {
        this.version = s;
        return this;
    }
    public int getVersion() {
        return this.version;
    }

    public CategoryInfo setUrl(String s) {
        this.url = s;
        return this;
    }

    public String getUrl() {
        return this.url;
    }
}
