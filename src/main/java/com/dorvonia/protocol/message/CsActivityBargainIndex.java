/*
 * Holds a long user id and two strings, sid and etag, for the bargain activity index message.
 * Setters chain by returning this. parse rebuilds an instance from an encrypted string by
 * decrypting it and handing the text to Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsActivityBargainIndex extends Result {

  public CsActivityBargainIndex setUserId(long user_id) {
    this.user_id = user_id;
    return this;
  }
  public long getUserId() {
    return this.user_id;
  }

  public long user_id;

  public CsActivityBargainIndex setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsActivityBargainIndex setEtag(String etag) {
    this.etag = etag;
    return this;
  }
  public String getEtag() {
    return this.etag;
  }

  public String etag;

  public static CsActivityBargainIndex parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsActivityBargainIndex.class);
  }
}
