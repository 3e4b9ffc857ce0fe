/*
 * Decodes a short encrypted reply holding two int values, success and new_user. parse decrypts
 * with Encrypt.decrypt and maps the text with Json.parse, and each setter returns this for
 * chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScUserMsg extends Result {
    public int success;
    public int new_user;

    public ScUserMsg setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScUserMsg setNewUser(int new_user) {
        this.new_user = new_user;
        return this;
    }

    public int getNewUser() {
        return new_user;
    }

    public static ScUserMsg parse(String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserMsg.class);
    }
}
