/*
 * Holds the form a client submits to register: the mobile number that received a code, that code,
 * profile fields and the app's download source and channel. Each setter returns this so the form
 * can be filled in one chain, and parse rebuilds it from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 用户注册
 * <p> Client --> Server: Register.
 */
public class CsRegister extends Result {

    public String  mobile;// 说明：注册时接收验证码的手机号
    public String  authcode;// 说明：手机短信转来的授权码
    public String  nickname;// 说明：昵称
    /**
     * Stored as received; nothing in this class hashes or checks it.
     */
    public String  password;// 说明：密码
    public String  team;// 说明：所在团队
    public String  from;// 说明：app下载的渠道来源
    public String  channel;// 说明：渠道号

    public CsRegister setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public CsRegister setAuthcode(String authcode) {
        this.authcode = authcode;
        return this;
    }

    public String getAuthcode() {
        return authcode;
    }

    public CsRegister setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public CsRegister setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public CsRegister setTeam(String team) {
        this.team = team;
        return this;
    }

    public String getTeam() {
        return team;
    }

    public CsRegister setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public CsRegister setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Decryption comes first; the plaintext it returns is what Json.parse maps onto a new
     * CsRegister, and either call may throw.
     */
    public static CsRegister parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsRegister.class);
    }
}
