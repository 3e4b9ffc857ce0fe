/*
 * Reply with a CategoryInfo list plus a boolean success, errno and error. parse decrypts src and
 * passes the text to Json.parse, and the setters return this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScInterestMyCategory extends Result {
    public boolean success;
    /**
     * Unlike several sibling replies, errno and error start at 0 and an empty string, so getError
     * returns non-null unless a null is set.
     */
    public int errno = 0;
    public String error = "";
    /**
     * Starts empty; setCategories stores the caller's list reference directly.
     */
    public ArrayList<CategoryInfo> categories = new ArrayList<>();

    public ScInterestMyCategory() {
    }

    public ScInterestMyCategory setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScInterestMyCategory setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScInterestMyCategory setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScInterestMyCategory setCategories(ArrayList<CategoryInfo> categories) {
        this.categories = categories;

        return this;
    }

    public ArrayList<CategoryInfo> getCategories() {
        return categories;
    }

    public static ScInterestMyCategory parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScInterestMyCategory.class);
    }
}
