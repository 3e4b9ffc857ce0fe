/*
 * Carries the reply to a resend-code request: a boolean success flag, error number and text, a
 * time_remain count and an sms_success flag. Each setter returns this for chaining, and the static
 * parse turns an input string into an instance.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScRegisterResendCode extends Result {
    public boolean success;
    public int errno = 0;
    public String error = "";
    /**
     * A new instance starts with time_remain at 60 and sms_success true, errno at 0 and error
     * empty, with success false by Java default.
     */
    public int time_remain = 60;
    public boolean sms_success = true;

    public ScRegisterResendCode setSuccess(boolean success) {
        this.success = success;
        return this;
    }
    public boolean getSuccess() {
        return this.success;
    }
    public ScRegisterResendCode setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScRegisterResendCode setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScRegisterResendCode setTimeRemain(int time_remain) {
        this.time_remain = time_remain;
        return this;
    }
    public int getTimeRemain() {
        return this.time_remain;
    }
    public ScRegisterResendCode setSmsSuccess(boolean sms_success) {
        this.sms_success = sms_success;
        return this;
    }
    public boolean getSmsSuccess() {
        return this.sms_success;
    }


    /**
     * Decrypts src through Encrypt.decrypt, then maps the result with Json.parse onto this class;
     * exceptions propagate.
     */
    public static ScRegisterResendCode parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScRegisterResendCode.class);
    }
}
