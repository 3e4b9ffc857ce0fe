/*
 * Holds an interest post: a long user id, a sid, text content, an image token, image ids and an
 * int category id. Fields are public with chaining setters, and parse decrypts an encrypted string
 * before mapping it with Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsInterestCreate extends Result {

  public CsInterestCreate setUserId(long user_id) {
    this.user_id = user_id;
    return this;
  }
  public long getUserId() {
    return this.user_id;
  }

  public long user_id;

  public CsInterestCreate setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsInterestCreate setContent(String content) {
    this.content = content;
    return this;
  }
  public String getContent() {
    return this.content;
  }

  public String content;

  public CsInterestCreate setImageToken(String image_token) {
    this.image_token = image_token;
    return this;
  }
  public String getImageToken() {
    return this.image_token;
  }

  public String image_token;

  public CsInterestCreate setImageIds(String image_ids) {
    this.image_ids = image_ids;
    return this;
  }
  public String getImageIds() {
    return this.image_ids;
  }

  /**
   * A single string, not a list. Nothing here splits it, so any separator between several ids is
   * up to whoever builds or reads it.
   */
  public String image_ids;

  public CsInterestCreate setCategoryId(int category_id) {
    this.category_id = category_id;
    return this;
  }
  public int getCategoryId() {
    return this.category_id;
  }

  /**
   * Defaults to 0 when never set.
   */
  public int category_id;

  public static CsInterestCreate parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsInterestCreate.class);
  }
}
