/*
 * Holds a request to resend the verification code from the registration form page, identified by
 * pre_user_id together with the password.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 填表页重新发送验证码
 * <p> Client --> Server: Register Resend Code.
 */
public class CsRegisterResendCode extends Result {

    /**
     * An int, so an unset pre_user_id reads as 0 rather than null.
     */
    public int     pre_user_id;
    public String  password;

    public CsRegisterResendCode setPreUserId(int preUserId) {
        this.pre_user_id = preUserId;
        return this;
    }

    public int getPreUserId() {
        return pre_user_id;
    }

    public CsRegisterResendCode setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Decrypts s, then maps it with Json.parse.
     */
    public static CsRegisterResendCode parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsRegisterResendCode.class);
    }
}
