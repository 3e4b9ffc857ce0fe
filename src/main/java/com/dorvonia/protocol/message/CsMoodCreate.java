/*
 * Holds a mood post: user id and sid, text content, an image token and image ids, all strings. It
 * matches the interest creation message, except that the user id is a string and there is no
 * category id. parse decrypts the source and maps it onto the fields.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsMoodCreate extends Result {

  public CsMoodCreate setUserId(String user_id) {
    this.user_id = user_id;
    return this;
  }
  public String getUserId() {
    return this.user_id;
  }

  public String user_id;

  public CsMoodCreate setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsMoodCreate setContent(String content) {
    this.content = content;
    return this;
  }
  public String getContent() {
    return this.content;
  }

  public String content;

  public CsMoodCreate setImageToken(String image_token) {
    this.image_token = image_token;
    return this;
  }
  public String getImageToken() {
    return this.image_token;
  }

  public String image_token;

  public CsMoodCreate setImageIds(String image_ids) {
    this.image_ids = image_ids;
    return this;
  }
  public String getImageIds() {
    return this.image_ids;
  }

  /**
   * One string rather than a list; nothing here splits or validates it.
   */
  public String image_ids;

  public static CsMoodCreate parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsMoodCreate.class);
  }
}
