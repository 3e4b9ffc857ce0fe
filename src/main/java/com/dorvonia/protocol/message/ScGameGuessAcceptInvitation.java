/*
 * Holds only a success flag with errno and error, using setters that return this for chaining and
 * a parse method that decrypts a string and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessAcceptInvitation extends Result {

    public boolean success;
    /**
     * errno starts at 0 and error as an empty string, so a new reply has both set even when only
     * setSuccess is called.
     */
    public int errno = 0;
    public String error = "";

    public ScGameGuessAcceptInvitation setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScGameGuessAcceptInvitation setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScGameGuessAcceptInvitation setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public static ScGameGuessAcceptInvitation parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), ScGameGuessAcceptInvitation.class);
    }

}
