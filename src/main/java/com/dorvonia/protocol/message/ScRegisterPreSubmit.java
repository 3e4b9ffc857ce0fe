/*
 * Carries the reply to a registration pre-submit: a boolean success flag, error number and text, a
 * time_remain count, an sms_success flag and a pre_user_id. Setters return this so they can be
 * chained, and the static parse builds an instance from an input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScRegisterPreSubmit extends Result {
    public boolean success;
    public int errno = 0;
    public String error = "";
    /**
     * Instances made with new start with time_remain 60, sms_success true and pre_user_id 0, while
     * success starts false; these values stand until a setter, direct assignment or parse changes
     * them.
     */
    public int time_remain = 60;
    public boolean sms_success = true;
    /**
     * pre_user_id is an int, so its range is limited to that of a Java int.
     */
    public int pre_user_id = 0;

    public ScRegisterPreSubmit setSuccess(boolean success) {
        this.success = success;
        return this;
    }
    public boolean getSuccess() {
        return this.success;
    }
    public ScRegisterPreSubmit setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScRegisterPreSubmit setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScRegisterPreSubmit setTimeRemain(int time_remain) {
        this.time_remain = time_remain;
        return this;
    }
    public int getTimeRemain() {
        return this.time_remain;
    }
    public ScRegisterPreSubmit setSmsSuccess(boolean sms_success) {
        this.sms_success = sms_success;
        return this;
    }
    public boolean getSmsSuccess() {
        return this.sms_success;
    }
    public ScRegisterPreSubmit setPreUserId(int pre_user_id) {
        this.pre_user_id = pre_user_id;
        return this;
    }
    public int getPreUserId() {
        return this.pre_user_id;
    }


    /**
     * Passes src to Encrypt.decrypt and the output, with this class, to Json.parse; exceptions
     * from either step propagate.
     */
    public static ScRegisterPreSubmit parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScRegisterPreSubmit.class);
    }
}
