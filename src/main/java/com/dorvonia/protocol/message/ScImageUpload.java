/*
 * Reply with a boolean success, errno, error and an image_id string. parse decrypts src and passes
 * the text to Json.parse, and the setters chain by returning this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScImageUpload extends Result {
    public boolean success;
    public int errno;
    public String error;
    /**
     * A String, not a number, and null until set; nothing here ties it to success.
     */
    public String image_id;

    public ScImageUpload() {
    }

    public ScImageUpload setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScImageUpload setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScImageUpload setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScImageUpload setImageId(String image_id) {
        this.image_id = image_id;

        return this;
    }

    public String getImageId() {
        return image_id;
    }

    /**
     * Decrypt before parsing; exceptions reach the caller.
     */
    public static ScImageUpload parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScImageUpload.class);
    }
}
