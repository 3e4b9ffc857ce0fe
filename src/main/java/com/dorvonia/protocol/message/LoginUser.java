/*
 * Profile of a user, spread over 24 public fields that cover identity, location, level progress
 * and flags. Each setter stores its argument unchecked and returns this; each getter returns the
 * matching field. Most fields start at Java defaults, null for Strings and the Sex reference and 0
 * for numbers, but level_name starts as an empty non-null String. parse builds an instance from
 * encrypted text, and fields absent from it are left to Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class LoginUser extends Result {
    public LoginUser() {
    }

    public LoginUser setId(String v) {
        this.id = v;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public LoginUser setNickname(String v) {
        this.nickname = v;
        return this;
    }

    public String getNickname() {
        return this.nickname;
    }

    public LoginUser setMobile(String v) {
        this.mobile = v;
        return this;
    }

    public String getMobile() {
        return this.mobile;
    }

    public LoginUser setSid(String v) {
        this.sid = v;
        return this;
    }

    public String getSid() {
        return this.sid;
    }

    public LoginUser setPortraitUrl(String v) {
        this.portrait_url = v;
        return this;
    }

    public String getPortraitUrl() {
        return this.portrait_url;
    }

    public LoginUser setThumbUrl(String v) {
        this.thumb_url = v;
        return this;
    }

    public String getThumbUrl() {
        return this.thumb_url;
    }

    public LoginUser setLevel(int v) {
        this.level = v;
        return this;
    }

    public int getLevel() {
        return this.level;
    }

    public LoginUser setSex(Sex v) {
        this.sex = v;
        return this;
    }

    public Sex getSex() {
        return this.sex;
    }

    public LoginUser setIsLeader(int v) {
        this.is_leader = v;
        return this;
    }

    public int getIsLeader() {
        return this.is_leader;
    }

    public LoginUser setBirthday(String v) {
        this.birthday = v;
        return this;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public LoginUser setProvince(String v) {
        this.province = v;
        return this;
    }

    public String getProvince() {
        return this.province;
    }

    public LoginUser setCity(String v) {
        this.city = v;
        return this;
    }

    public String getCity() {
        return this.city;
    }

    public LoginUser setCounty(String v) {
        this.county = v;
        return this;
    }

    public String getCounty() {
        return this.county;
    }

    public LoginUser setTeam(String v) {
        this.team = v;
        return this;
    }

    public String getTeam() {
        return this.team;
    }

    public LoginUser setId2(String v) {
        this.id2 = v;
        return this;
    }

    public String getId2() {
        return this.id2;
    }

    public LoginUser setHometownProvince(String v) {
        this.hometown_province = v;
        return this;
    }

    public String getHometownProvince() {
        return this.hometown_province;
    }

    public LoginUser setHometownCity(String v) {
        this.hometown_city = v;
        return this;
    }

    public String getHometownCity() {
        return this.hometown_city;
    }

    public LoginUser setExp(int v) {
        this.exp = v;
        return this;
    }

    public int getExp() {
        return this.exp;
    }

    public LoginUser setSyncd(int v) {
        this.syncd = v;
        return this;
    }

    public int getSyncd() {
        return this.syncd;
    }

    public LoginUser setLevelName(String v) {
        this.level_name = v;
        return this;
    }

    public String getLevelName() {
        return this.level_name;
    }

    public LoginUser setLevelBase(int v) {
        this.level_base = v;
        return this;
    }

    public int getLevelBase() {
        return this.level_base;
    }

    public LoginUser setLevelMax(int v) {
        this.level_max = v;
        return this;
    }

    public int getLevelMax() {
        return this.level_max;
    }

    public LoginUser setLevelRemain(int v) {
        this.level_remain = v;
        return this;
    }

    public int getLevelRemain() {
        return this.level_remain;
    }

    public LoginUser setLevelPos(float v) {
        this.level_pos = v;
        return this;
    }

    public float getLevelPos() {
        return this.level_pos;
    }

    /**
     * A String id, unlike the int or long user_id used by FinalResult and MerchantInfo.
     */
    public String id;
    public String nickname;
    public String mobile;
    /**
     * Same name and String type as the sid carried by the Cs request messages.
     */
    public String sid;
    public String portrait_url;
    public String thumb_url;
    /**
     * No setter range check: setLevel(-1) is stored as -1.
     */
    public int level;
    /**
     * Enum reference, so getSex returns null until it is set.
     */
    public Sex sex;
    /**
     * An int rather than a boolean; setIsLeader accepts any int value.
     */
    public int is_leader;
    public String birthday;
    /**
     * province, city and county are three separate Strings that are not checked against one
     * another.
     */
    public String province;
    public String city;
    public String county;
    public String team;
    /**
     * Separate from id; setting either one leaves the other as it was.
     */
    public String id2;
    /**
     * hometown_province and hometown_city are kept apart from province and city, and setting one
     * pair does not change the other.
     */
    public String hometown_province;
    public String hometown_city;
    public int exp;
    /**
     * An int that starts at 0, with no range enforced by setSyncd.
     */
    public int syncd;
    /**
     * Initialized to an empty String, so on a fresh instance getLevelName().length() returns 0
     * instead of throwing, unlike nickname or team.
     */
    public String level_name = "";
    /**
     * level_base, level_max and level_remain start at 0, the same value an int field without an
     * initializer would have.
     */
    public int level_base = 0;
    public int level_max = 0;
    public int level_remain = 0;
    /**
     * A float, so a double argument needs a suffix or cast, as in setLevelPos(0.5f).
     */
    public float level_pos = 0F;

    /**
     * Decrypts the argument, then decodes it as JSON into LoginUser, propagating any exception.
     */
    public static LoginUser parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), LoginUser.class);
    }
}
