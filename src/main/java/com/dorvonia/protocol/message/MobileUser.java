/*
 * Holds one user's profile read from an encrypted server reply. parse first runs Encrypt.decrypt
 * on the raw text and then hands the result to Json.parse together with this class, which yields
 * the returned instance. Each setter stores its argument and returns this so calls can be chained,
 * and each getter returns the field unchanged. No value is checked or converted anywhere in the
 * class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * Silences unused-member warnings for the public fields and accessors.
 */
@SuppressWarnings("unused")
public class MobileUser extends Result {
    public String user_id;
    public String nickname;
    public Sex sex;
    public String thumb_url;
    /**
     * is_leader and is_public are plain ints, not booleans; the class never limits their range, so
     * any int stored here is kept as given.
     */
    public int is_leader;
    public String mobile;
    public String team;
    public int age;
    /**
     * Field names keep their snake_case spelling, origen_mobile included, while the accessors use
     * camelCase. Because parse passes this class to Json.parse, renaming a field can change what
     * that call fills.
     */
    public String origen_mobile;
    public String id2;
    public String reg_time;
    public String name2;
    public int is_public;

    public MobileUser() {
    }

    public MobileUser setUserId(String user_id) {
        this.user_id = user_id;

        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public MobileUser setNickname(String nickname) {
        this.nickname = nickname;

        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public MobileUser setSex(Sex sex) {
        this.sex = sex;

        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public MobileUser setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;

        return this;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public MobileUser setIsLeader(int is_leader) {
        this.is_leader = is_leader;

        return this;
    }

    public int getIsLeader() {
        return is_leader;
    }

    public MobileUser setMobile(String mobile) {
        this.mobile = mobile;

        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public MobileUser setTeam(String team) {
        this.team = team;

        return this;
    }

    public String getTeam() {
        return team;
    }

    public MobileUser setAge(int age) {
        this.age = age;

        return this;
    }

    public int getAge() {
        return age;
    }

    public MobileUser setOrigenMobile(String origen_mobile) {
        this.origen_mobile = origen_mobile;

        return this;
    }

    public String getOrigenMobile() {
        return origen_mobile;
    }

    public MobileUser setId2(String id2) {
        this.id2 = id2;

        return this;
    }

    public String getId2() {
        return id2;
    }

    public MobileUser setRegTime(String reg_time) {
        this.reg_time = reg_time;

        return this;
    }

    public String getRegTime() {
        return reg_time;
    }

    public MobileUser setName2(String name2) {
        this.name2 = name2;

        return this;
    }

    public String getName2() {
        return name2;
    }

    public MobileUser setIsPublic(int is_public) {
        this.is_public = is_public;

        return this;
    }

    public int getIsPublic() {
        return is_public;
    }

    /**
     * Decryption must come first: src is replaced by the decrypted text, and only that text
     * reaches Json.parse. Any exception from either step is not caught here and goes to the
     * caller.
     */
    public static MobileUser parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, MobileUser.class);
    }
}
