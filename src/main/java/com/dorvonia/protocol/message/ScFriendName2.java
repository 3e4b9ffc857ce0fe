/*
 * Status-only reply with a boolean success, errno and error. parse fills it after Encrypt.decrypt
 * turns src into the text given to Json.parse, and the setters return this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScFriendName2 extends Result {
    /**
     * Defaults are false, 0 and null when nothing sets these fields.
     */
    public boolean success;
    public int errno;
    public String error;

    public ScFriendName2() {
    }

    public ScFriendName2 setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScFriendName2 setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScFriendName2 setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    /**
     * Failures from either step propagate unchanged.
     */
    public static ScFriendName2 parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScFriendName2.class);
    }
}
