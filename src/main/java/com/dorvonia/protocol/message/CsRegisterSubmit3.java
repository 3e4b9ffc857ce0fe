/*
 * Holds a registration check request carrying pre_user_id, the SMS code, and the app's download
 * source and channel; setters chain and parse reads an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 注册校验3（登记填表）
 * <p> Client --> Server: Register Submit 3.
 */
public class CsRegisterSubmit3 extends Result {

    /**
     * Same int pre_user_id as CsRegisterResendCode, defaulting to 0 when unset.
     */
    public int     pre_user_id;
    /**
     * The code is kept as a String, so leading zeros such as 0123 survive.
     */
    public String  sms_code;
    public String  from;
    public String  channel;

    public CsRegisterSubmit3 setPreUserId(int preUserId) {
        this.pre_user_id = preUserId;
        return this;
    }

    public int getPreUserId() {
        return pre_user_id;
    }

    public CsRegisterSubmit3 setSmsCode(String smsCode) {
        this.sms_code = smsCode;
        return this;
    }

    public String getSmsCode() {
        return sms_code;
    }

    public CsRegisterSubmit3 setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public CsRegisterSubmit3 setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Decrypts s before JSON mapping; exceptions from either step propagate.
     */
    public static CsRegisterSubmit3 parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsRegisterSubmit3.class);
    }
}
