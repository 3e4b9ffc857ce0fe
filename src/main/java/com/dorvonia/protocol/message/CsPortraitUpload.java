/*
 * Holds a user's request to upload a portrait image, carrying the user id, the sid and the image
 * as a java.io.File.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.io.File;

/**
 * 上传用户头像
 * <p> Client --> Server: App Upload Portrait.
 */
public class CsPortraitUpload extends Result {

    /**
     * A String here, whereas the order messages hold user_id as a long.
     */
    public String  user_id;// 说明：当前进行登录的用户id
    public String  sid;// 说明：当前用户对应的sid（身份识别号）
    /**
     * A File only names a path; it holds none of the image data itself.
     */
    public File    portrait;// 说明：头像图片

    public CsPortraitUpload setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public CsPortraitUpload setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsPortraitUpload setPortrait(File portrait) {
        this.portrait = portrait;
        return this;
    }

    public File getPortrait() {
        return portrait;
    }

    /**
     * Like the other messages, decrypts s and then maps it with Json.parse.
     */
    public static CsPortraitUpload parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsPortraitUpload.class);
    }
}
