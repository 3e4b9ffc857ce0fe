/*
 * Holds the fields of a bargain activity list message: a long user id, sid and etag strings, an
 * int offset and an int category id. Every field is public with a chaining setter, and parse
 * decrypts an encrypted string before mapping it onto the class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsActivityBargainList extends Result {

  public CsActivityBargainList setUserId(long user_id) {
    this.user_id = user_id;
    return this;
  }
  public long getUserId() {
    return this.user_id;
  }

  public long user_id;

  public CsActivityBargainList setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsActivityBargainList setEtag(String etag) {
    this.etag = etag;
    return this;
  }
  public String getEtag() {
    return this.etag;
  }

  public String etag;

  public CsActivityBargainList setOffset(int offset) {
    this.offset = offset;
    return this;
  }
  public int getOffset() {
    return this.offset;
  }

  /**
   * Defaults to 0 when never set, as bargain_category_id does. No range is checked, so negative
   * values are stored as given.
   */
  public int offset;

  public CsActivityBargainList setBargainCategoryId(int bargain_category_id) {
    this.bargain_category_id = bargain_category_id;
    return this;
  }
  public int getBargainCategoryId() {
    return this.bargain_category_id;
  }

  public int bargain_category_id;

  public static CsActivityBargainList parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsActivityBargainList.class);
  }
}
