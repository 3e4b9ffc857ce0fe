/*
 * Holds an article notification as four strings: title, summary, creation time and URL. The
 * creation time stays a string and is never parsed into a date here, so its format is whatever the
 * sender supplied. parse decrypts the source and maps it onto these fields.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsArticleNotification extends Result {

  public CsArticleNotification setTitle(String title) {
    this.title = title;
    return this;
  }
  public String getTitle() {
    return this.title;
  }

  public String title;

  public CsArticleNotification setSummary(String summary) {
    this.summary = summary;
    return this;
  }
  public String getSummary() {
    return this.summary;
  }

  public String summary;

  public CsArticleNotification setCreateTime(String create_time) {
    this.create_time = create_time;
    return this;
  }
  public String getCreateTime() {
    return this.create_time;
  }

  public String create_time;

  public CsArticleNotification setUrl(String url) {
    this.url = url;
    return this;
  }
  public String getUrl() {
    return this.url;
  }

  public String url;

  /**
   * Exceptions from decryption or JSON mapping are not caught here.
   */
  public static CsArticleNotification parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsArticleNotification.class);
  }
}
