/*
 * Holds the registration form a client pre-submits: nickname, birthday, sex, mobile, password, a
 * portrait image and an inviter id. It carries no sid or user id, and parse rebuilds it from an
 * encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.io.File;

/**
 * 注册预提交（用户注册填表）
 * <p> Client --> Server: Register Pre-Submit.
 */
public class CsRegisterPreSubmit extends Result {

    public String  nickname;
    /**
     * Birthday is a plain String; no format is checked or parsed here.
     */
    public String  birthday;
    /**
     * Sex is a type of its own, not a String like the other profile fields.
     */
    public Sex     sex;
    public String  mobile;
    public String  password;
    /**
     * A File names a path and carries no image data itself.
     */
    public File    portrait;
    /**
     * The inviter id is a String and stays null when unset.
     */
    public String  inviter_id;

    public CsRegisterPreSubmit setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public CsRegisterPreSubmit setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public CsRegisterPreSubmit setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public CsRegisterPreSubmit setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public CsRegisterPreSubmit setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public CsRegisterPreSubmit setPortrait(File portrait) {
        this.portrait = portrait;
        return this;
    }

    public File getPortrait() {
        return portrait;
    }

    public CsRegisterPreSubmit setInviterId(String inviterId) {
        this.inviter_id = inviterId;
        return this;
    }

    public String getInviterId() {
        return inviter_id;
    }

    /**
     * Decrypts s, then maps the plaintext onto a new instance with Json.parse.
     */
    public static CsRegisterPreSubmit parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsRegisterPreSubmit.class);
    }
}
