/*
 * Holds an article share sent by the client: title, url, image, summary and time, all as Strings.
 * Setters return this so a share can be built in one chain, and parse rebuilds one from an
 * encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 文章分享
 * <p> Client --> Server: Share Article.
 */
public class CsShareArticle extends Result {

    public String  title;
    public String  url;
    /**
     * image is a String, unlike the File portraits in the upload and register messages.
     */
    public String  image;
    public String  summary;
    /**
     * time is a String; no format is parsed or checked here.
     */
    public String  time;

    public CsShareArticle setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CsShareArticle setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CsShareArticle setImage(String image) {
        this.image = image;
        return this;
    }

    public String getImage() {
        return image;
    }

    public CsShareArticle setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public CsShareArticle setTime(String time) {
        this.time = time;
        return this;
    }

    public String getTime() {
        return time;
    }

    public static CsShareArticle parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsShareArticle.class);
    }
}
