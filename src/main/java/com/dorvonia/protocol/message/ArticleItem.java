/*
 * Holds one article entry read from an encrypted message: parse decrypts the string, then Json
 * maps it onto the public fields whose snake_case names match the message keys. Each setter
 * returns the same instance so that calls can be chained.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ArticleItem extends Result {
    public int article_id;
    /**
     * Kept as the raw string from the message; nothing here parses it into a date.
     */
    public String createtime;
    public String cover_url;
    public String url;
    public String title;
    public String summary;

    /**
     * The string is decrypted before mapping; an exception from either step propagates.
     */
    public static ArticleItem parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        ArticleItem ins = Json.parse( s, ArticleItem.class );
        return ins;
    }

    public ArticleItem setArticleId(int s) {
        this.article_id = s;
        return this;
    }
    public int getArticleId() {
        return this.article_id;
    }

    public ArticleItem setCreatetime(String s) {
        this.createtime = s;
        return this;
    }
    public String getCreatetime() {
        return this.createtime;
    }

    public ArticleItem setCoverUrl(String s) {
        this.cover_url = s;
        return this;
    }
    public String getCoverUrl() {
        return this.cover_url;
    }

    public ArticleItem setUrl(String s) {
        this.url = s;
        return this;
    }
    public String getUrl() {
        return this.url;
    }

    public ArticleItem setTitle(String s) {
        this.title = s;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public ArticleItem setSummary(String s) {
        this.summary = s;
        return this;
    }

    public String getSummary() {
        return this.summary;
    }
}
