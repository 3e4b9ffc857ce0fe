/*
 * Holds a request to send a verification code to a mobile number, with a retry counter for
 * resends.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 发送验证码
 * <p> Client --> Server: Send Code.
 */
public class CsSendCode extends Result {

    public String  mobile;// 说明：发送验证码的手机号
    /**
     * An int that stays 0 when setRetry is never called.
     */
    public int     retry;// 说明：重发次数

    public CsSendCode setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public CsSendCode setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    public int getRetry() {
        return retry;
    }

    /**
     * Decrypts s, then maps it with Json.parse.
     */
    public static CsSendCode parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsSendCode.class);
    }
}
