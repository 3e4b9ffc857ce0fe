/*
 * Holds a long user id, sid and etag strings and an int offset for the bargain activity more
 * message. These are the same fields as the list message, minus the category id. parse decrypts
 * the given string and maps it through Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsActivityBargainMore extends Result {

  public CsActivityBargainMore setUserId(long user_id) {
    this.user_id = user_id;
    return this;
  }
  public long getUserId() {
    return this.user_id;
  }

  public long user_id;

  public CsActivityBargainMore setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsActivityBargainMore setEtag(String etag) {
    this.etag = etag;
    return this;
  }
  public String getEtag() {
    return this.etag;
  }

  public String etag;

  public CsActivityBargainMore setOffset(int offset) {
    this.offset = offset;
    return this;
  }
  public int getOffset() {
    return this.offset;
  }

  /**
   * An int, so it is 0 on a new instance; setOffset accepts any value.
   */
  public int offset;

  public static CsActivityBargainMore parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsActivityBargainMore.class);
  }
}
