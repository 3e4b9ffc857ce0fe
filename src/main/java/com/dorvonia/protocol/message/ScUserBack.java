/*
 * Carries a reply with two integers, success and new_user; setters return this for chaining, and
 * parse builds an instance from an input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScUserBack extends Result {
    public int success;
    /**
     * new_user is an int, not a boolean, and starts at 0 on a new instance.
     */
    public int new_user;

    public ScUserBack setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScUserBack setNewUser(int new_user) {
        this.new_user = new_user;
        return this;
    }
    public int getNewUser() {
        return this.new_user;
    }

    /**
     * Decrypts src with Encrypt.decrypt and maps it onto this class with Json.parse.
     */
    public static ScUserBack parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserBack.class);
    }
}
