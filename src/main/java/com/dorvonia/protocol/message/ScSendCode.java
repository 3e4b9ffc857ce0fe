/*
 * Carries the reply to a send-code request: an integer success code, a reason string and a
 * time_remain count. Setters return this for chaining, and parse builds an instance from an input
 * string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScSendCode extends Result {
    public int success;
    /**
     * reason starts as the empty string and time_remain at 60 on a new instance.
     */
    public String reason = "";
    public int time_remain = 60;

    public ScSendCode setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScSendCode setReason(String reason) {
        this.reason = reason;
        return this;
    }
    public String getReason() {
        return this.reason;
    }
    public ScSendCode setTimeRemain(int time_remain) {
        this.time_remain = time_remain;
        return this;
    }
    public int getTimeRemain() {
        return this.time_remain;
    }


    /**
     * Passes src through Encrypt.decrypt and then Json.parse with this class.
     */
    public static ScSendCode parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScSendCode.class);
    }
}
