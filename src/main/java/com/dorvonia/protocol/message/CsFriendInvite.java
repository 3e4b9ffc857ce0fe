/*
 * Holds an int user id with sid and platform strings for the friend invite message. Setters return
 * this so the fields can be filled in one chained expression, and parse decrypts a string before
 * mapping it onto the class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsFriendInvite extends Result {

  public CsFriendInvite setUserId(int user_id) {
    this.user_id = user_id;
    return this;
  }
  public int getUserId() {
    return this.user_id;
  }

  public int user_id;

  public CsFriendInvite setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsFriendInvite setPlatform(String platform) {
    this.platform = platform;
    return this;
  }
  public String getPlatform() {
    return this.platform;
  }

  public String platform;

  public static CsFriendInvite parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsFriendInvite.class);
  }
}
