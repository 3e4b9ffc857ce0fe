/*
 * Carries a shorter user entry than UserItem: id, nickname, name2, thumbnail, public flag,
 * registration time and id2. Setters assign without validation and return this for chaining, and
 * parse decrypts the given string and then parses the JSON into this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class UsersItem extends Result {
    public String user_id;
    public String nickname;
    public String name2;
    public String thumb_url;
    /**
     * An int flag, unchecked, so any value can be stored.
     */
    public int is_public;
    /**
     * Held as a plain String; nothing here parses or checks its format.
     */
    public String reg_time;
    public String id2;

    public UsersItem setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public UsersItem setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public UsersItem setName2(String name2) {
        this.name2 = name2;
        return this;
    }

    public String getName2() {
        return name2;
    }

    public UsersItem setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;
        return this;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public UsersItem setIsPublic(int is_public) {
        this.is_public = is_public;
        return this;
    }

    public int getIsPublic() {
        return is_public;
    }

    public UsersItem setRegTime(String reg_time) {
        this.reg_time = reg_time;
        return this;
    }

    public String getRegTime() {
        return reg_time;
    }

    public UsersItem setId2(String id2) {
        this.id2 = id2;
        return this;
    }

    public String getId2() {
        return id2;
    }

    /**
     * Decryption happens before JSON parsing, and exceptions from either reach the caller.
     */
    public static UsersItem parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), UsersItem.class);
    }
}
