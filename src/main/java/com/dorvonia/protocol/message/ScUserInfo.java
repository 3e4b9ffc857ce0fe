/*
 * Holds one user's profile as returned in an encrypted server reply. parse decrypts the raw string
 * with Encrypt.decrypt and hands the plain text to Json.parse with this class as the target type.
 * Error state sits in success, errno, errfield and error, beside the profile fields. Every setter
 * returns this, so a profile can be filled in one chained expression. Every field is also public,
 * so the accessors can be bypassed.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * Extends Result, so a parsed profile can be passed wherever a Result is accepted.
 */
public class ScUserInfo extends Result {
    /**
     * Status is kept as an int here, and nothing in this class checks that success, errno,
     * errfield and error agree with each other.
     */
    public int success;
    public int errno;
    public String errfield;
    public String error;
    public String user_id;
    public String nickname;
    /**
     * Starts as an empty string rather than null, so getMobile on a fresh instance returns "";
     * setMobile(null) still makes it null.
     */
    public String mobile = "";
    public String portrait_url;
    public String thumb_url;
    public String team;
    public String province;
    public String city;
    public String county;
    /**
     * Sex is a separate type; this field is null until set, while the int fields start at 0.
     */
    public Sex sex;
    public int age;
    /**
     * is_leader, is_public and is_top are ints, not booleans, and accept any int value; nothing
     * here limits them to 0 or 1.
     */
    public int is_leader;
    public String id2;
    public int is_public;
    public int is_top;
    public String name2;
    public int exp;
    public int level;
    /**
     * Registration time is kept as an unparsed String; no format is checked here.
     */
    public String reg_time;
    public String hometown_province;
    public String hometown_city;

    public ScUserInfo setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScUserInfo setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScUserInfo setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }

    public String getErrfield() {
        return errfield;
    }

    public ScUserInfo setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    /**
     * Accessor names drop the underscores of the fields they wrap, so setUserId writes user_id.
     */
    public ScUserInfo setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public ScUserInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public ScUserInfo setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public ScUserInfo setPortraitUrl(String portrait_url) {
        this.portrait_url = portrait_url;
        return this;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public ScUserInfo setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;
        return this;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public ScUserInfo setTeam(String team) {
        this.team = team;
        return this;
    }

    public String getTeam() {
        return team;
    }

    public ScUserInfo setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public ScUserInfo setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCity() {
        return city;
    }

    public ScUserInfo setCounty(String county) {
        this.county = county;
        return this;
    }

    public String getCounty() {
        return county;
    }

    public ScUserInfo setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public ScUserInfo setAge(int age) {
        this.age = age;
        return this;
    }

    public int getAge() {
        return age;
    }

    public ScUserInfo setIsLeader(int is_leader) {
        this.is_leader = is_leader;
        return this;
    }

    public int getIsLeader() {
        return is_leader;
    }

    public ScUserInfo setId2(String id2) {
        this.id2 = id2;
        return this;
    }

    public String getId2() {
        return id2;
    }

    public ScUserInfo setIsPublic(int is_public) {
        this.is_public = is_public;
        return this;
    }

    public int getIsPublic() {
        return is_public;
    }

    public ScUserInfo setIsTop(int is_top) {
        this.is_top = is_top;
        return this;
    }

    public int getIsTop() {
        return is_top;
    }

    public ScUserInfo setName2(String name2) {
        this.name2 = name2;
        return this;
    }

    public String getName2() {
        return name2;
    }

    public ScUserInfo setExp(int exp) {
        this.exp = exp;
        return this;
    }

    public int getExp() {
        return exp;
    }

    public ScUserInfo setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public ScUserInfo setRegTime(String reg_time) {
        this.reg_time = reg_time;
        return this;
    }

    public String getRegTime() {
        return reg_time;
    }


    /**
     * The hometown pair is separate from province and city, so a profile can hold two different
     * locations at once.
     */
    public ScUserInfo setHometownProvince(String hometown_province) {
        this.hometown_province = hometown_province;
        return this;
    }

    public String getHometownProvince() {
        return hometown_province;
    }

    public ScUserInfo setHometownCity(String hometown_city) {
        this.hometown_city = hometown_city;
        return this;
    }

    public String getHometownCity() {
        return hometown_city;
    }


    /**
     * Decrypts first, then parses, and nothing here catches errors, so any exception from either
     * step reaches the caller.
     */
    public static ScUserInfo parse(String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserInfo.class);
    }
}
