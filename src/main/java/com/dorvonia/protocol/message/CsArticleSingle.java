/*
 * Holds a single article as five strings: title, cover URL, summary, creation time and URL, each
 * with a chaining setter and a getter. It has every field of the article notification message,
 * plus cover_url. parse turns an encrypted string into an instance by decrypting it and then
 * mapping it with Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsArticleSingle extends Result {

  public CsArticleSingle setTitle(String title) {
    this.title = title;
    return this;
  }
  public String getTitle() {
    return this.title;
  }

  public String title;

  public CsArticleSingle setCoverUrl(String cover_url) {
    this.cover_url = cover_url;
    return this;
  }
  public String getCoverUrl() {
    return this.cover_url;
  }

  public String cover_url;

  public CsArticleSingle setSummary(String summary) {
    this.summary = summary;
    return this;
  }
  public String getSummary() {
    return this.summary;
  }

  public String summary;

  public CsArticleSingle setCreateTime(String create_time) {
    this.create_time = create_time;
    return this;
  }
  public String getCreateTime() {
    return this.create_time;
  }

  /**
   * Kept as text, with no date parsing or format check.
   */
  public String create_time;

  public CsArticleSingle setUrl(String url) {
    this.url = url;
    return this;
  }
  public String getUrl() {
    return this.url;
  }

  public String url;

  public static CsArticleSingle parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsArticleSingle.class);
  }
}
