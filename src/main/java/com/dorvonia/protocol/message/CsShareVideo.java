/*
 * Holds a video share sent by the client, with the same five String fields as CsShareArticle:
 * title, url, image, summary and time.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 视频分享
 * <p> Client --> Server: Share Video.
 */
public class CsShareVideo extends Result {

    public String  title;
    public String  url;
    public String  image;
    public String  summary;
    /**
     * time is a plain String with no format check here.
     */
    public String  time;

    /**
     * Returns this, so a share chains as new CsShareVideo().setTitle(t).setUrl(u).setImage(i).
     */
    public CsShareVideo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CsShareVideo setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CsShareVideo setImage(String image) {
        this.image = image;
        return this;
    }

    public String getImage() {
        return image;
    }

    public CsShareVideo setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public CsShareVideo setTime(String time) {
        this.time = time;
        return this;
    }

    public String getTime() {
        return time;
    }

    /**
     * Decrypts s and maps the plaintext onto a new CsShareVideo; the two share classes parse
     * separately even though their fields match.
     */
    public static CsShareVideo parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsShareVideo.class);
    }
}
