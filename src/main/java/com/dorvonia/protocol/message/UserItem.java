/*
 * Holds one user entry with the profile fields it shares with Stranger (user id, nickname, sex,
 * thumbnail, leader flag, id2) plus name2, contact name, mobile number and public and top flags.
 * Setters write the field unchanged and return this for chaining, and parse decrypts the input
 * before handing it to the JSON parser.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class UserItem extends Result {
    public String user_id;
    public String nickname;
    /**
     * Typed as Sex; it stays null until set.
     */
    public Sex sex;
    public String thumb_url;
    public int is_leader;
    public String name2;
    public String contact_name;
    /**
     * Kept as a String, so leading zeros or a plus sign are stored exactly as given.
     */
    public String mobile;
    /**
     * Like is_leader, is_public and is_top are ints, and no setter here checks that they hold only
     * 0 or 1.
     */
    public int is_public;
    public int is_top;
    public String id2;

    public UserItem setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public UserItem setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public UserItem setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public UserItem setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;
        return this;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public UserItem setIsLeader(int is_leader) {
        this.is_leader = is_leader;
        return this;
    }

    public int getIsLeader() {
        return is_leader;
    }

    public UserItem setName2(String name2) {
        this.name2 = name2;
        return this;
    }

    public String getName2() {
        return name2;
    }

    public UserItem setContactName(String contact_name) {
        this.contact_name = contact_name;
        return this;
    }

    public String getContactName() {
        return contact_name;
    }

    public UserItem setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public UserItem setIsPublic(int is_public) {
        this.is_public = is_public;
        return this;
    }

    public int getIsPublic() {
        return is_public;
    }

    public UserItem setIsTop(int is_top) {
        this.is_top = is_top;
        return this;
    }

    public int getIsTop() {
        return is_top;
    }

    public UserItem setId2(String id2) {
        this.id2 = id2;
        return this;
    }

    public String getId2() {
        return id2;
    }

    /**
     * Any exception from decryption or JSON parsing is thrown to the caller.
     */
    public static UserItem parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), UserItem.class);
    }
}
