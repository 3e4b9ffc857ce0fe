/*
 * Holds four strings, user_id, sid, friend_id and name2, for the friend name2 message. Unlike the
 * numeric ids in several other messages here, both ids are strings, so no numeric parsing or range
 * check applies. parse decrypts the source and maps it onto the fields.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsFriendName2 extends Result {

  public CsFriendName2 setUserId(String user_id) {
    this.user_id = user_id;
    return this;
  }
  public String getUserId() {
    return this.user_id;
  }

  public String user_id;

  public CsFriendName2 setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsFriendName2 setFriendId(String friend_id) {
    this.friend_id = friend_id;
    return this;
  }
  public String getFriendId() {
    return this.friend_id;
  }

  public String friend_id;

  public CsFriendName2 setName2(String name2) {
    this.name2 = name2;
    return this;
  }
  public String getName2() {
    return this.name2;
  }

  public String name2;

  public static CsFriendName2 parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsFriendName2.class);
  }
}
