/*
 * Holds a profile edit request: sid and user_id identify the caller, and every other field carries
 * one optional change. A client sets only the fields it means to change, leaving the rest at their
 * defaults, null for the object fields and -2 for is_leader. Setters return this so edits chain,
 * and parse rebuilds the request from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 编辑用户资料
 * <p> Client --> Server: User Edit.
 */
public class CsUserEdit extends Result {

    public String  sid;// 说明：当前用户对应的sid（身份识别号）
    public String  user_id;// 说明：当前进行登录的用户id
    public String  nickname;// 说明：新的用户名称（为空时为不操作）
    public String  team;// 说明：团队（为空时为不操作）
    public String  birthday;// 说明：新的用户生日（为空时为不操作）
    /**
     * The initializer runs whenever an instance is constructed, so an edit built here that never
     * calls setIsLeader still holds -2, not the int default 0.
     */
    public int     is_leader = -2;// 说明：是否是队长，默认 -2 为不操作
    public Sex     sex;// 说明：用户性别（为空时为不操作）
    public String  old_password;// 说明：旧密码（为空时为不操作）
    public String  new_password;// 说明：修改后密码（为空时为不操作）
    /**
     * Province and city are separate fields, so either can be set alone.
     */
    public String  hometown_province;// 说明：家乡所在的州/省/直辖市（为空时为不操作）
    public String  hometown_city;// 说明：家乡所在的地级市（为空时为不操作）

    public CsUserEdit setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsUserEdit setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsUserEdit setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public CsUserEdit setTeam(String team) {
        this.team = team;
        return this;
    }

    public String getTeam() {
        return team;
    }

    public CsUserEdit setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Pass -2 to restore the no-change default after another value was set.
     */
    public CsUserEdit setIsLeader(int isLeader) {
        this.is_leader = isLeader;
        return this;
    }

    public int getIsLeader() {
        return is_leader;
    }

    /**
     * Setting null returns sex to its unchanged default.
     */
    public CsUserEdit setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public CsUserEdit setOldPassword(String oldPassword) {
        this.old_password = oldPassword;
        return this;
    }

    public String getOldPassword() {
        return old_password;
    }

    public CsUserEdit setNewPassword(String newPassword) {
        this.new_password = newPassword;
        return this;
    }

    public String getNewPassword() {
        return new_password;
    }

    public CsUserEdit setHometownProvince(String hometownProvince) {
        this.hometown_province = hometownProvince;
        return this;
    }

    public String getHometownProvince() {
        return hometown_province;
    }

    public CsUserEdit setHometownCity(String hometownCity) {
        this.hometown_city = hometownCity;
        return this;
    }

    public String getHometownCity() {
        return hometown_city;
    }

    /**
     * Decrypts s, then maps it with Json.parse onto a new CsUserEdit.
     */
    public static CsUserEdit parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsUserEdit.class);
    }
}
