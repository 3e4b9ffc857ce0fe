/*
 * Holds only a long user id and a sid string for the my-category interest message; parse decrypts
 * the given string and maps it onto these two fields.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsInterestMyCategory extends Result {

  public CsInterestMyCategory setUserId(long user_id) {
    this.user_id = user_id;
    return this;
  }
  public long getUserId() {
    return this.user_id;
  }

  public long user_id;

  public CsInterestMyCategory setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public static CsInterestMyCategory parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsInterestMyCategory.class);
  }
}
