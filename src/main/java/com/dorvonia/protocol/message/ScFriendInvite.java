/*
 * Reply holding text, icon and url strings beside a boolean success, errno and error. parse
 * decrypts src first and then lets Json.parse build the object, and each setter returns this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScFriendInvite extends Result {
    public boolean success;
    public int errno;
    public String error;
    /**
     * text, icon and url are kept exactly as given; the class neither checks nor formats them, and
     * each stays null until set.
     */
    public String text;
    public String icon;
    public String url;

    public ScFriendInvite() {
    }

    public ScFriendInvite setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScFriendInvite setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScFriendInvite setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScFriendInvite setText(String text) {
        this.text = text;

        return this;
    }

    public String getText() {
        return text;
    }

    public ScFriendInvite setIcon(String icon) {
        this.icon = icon;

        return this;
    }

    public String getIcon() {
        return icon;
    }

    public ScFriendInvite setUrl(String url) {
        this.url = url;

        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Order matters: the raw src is replaced by its decrypted form before parsing, and errors are
     * not caught.
     */
    public static ScFriendInvite parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScFriendInvite.class);
    }
}
