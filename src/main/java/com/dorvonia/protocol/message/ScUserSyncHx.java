/*
 * Has the same two-field shape as ScUserMsg, with success and new_user as ints. It is decoded from
 * an encrypted reply by decrypting with Encrypt.decrypt and mapping with Json.parse, and its
 * setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScUserSyncHx extends Result {

    public int success;
    public int new_user;

    public ScUserSyncHx setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScUserSyncHx setNewUser(int new_user) {
        this.new_user = new_user;
        return this;
    }

    public int getNewUser() {
        return new_user;
    }

    public static ScUserSyncHx parse(String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserSyncHx.class);
    }
}
