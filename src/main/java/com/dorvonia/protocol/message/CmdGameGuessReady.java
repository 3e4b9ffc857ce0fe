/*
 * Reports readiness in a game-guess round: a user id plus a ready count and a total count, all
 * ints. Both counts are stored as given, with no relation enforced between them. parse decrypts
 * the source string and maps it onto these fields.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessReady extends Result {

  public CmdGameGuessReady setUserId(int user_id) {
    this.user_id = user_id;
    return this;
  }
  public int getUserId() {
    return this.user_id;
  }

  public int user_id;

  public CmdGameGuessReady setReadyCount(int ready_count) {
    this.ready_count = ready_count;
    return this;
  }
  public int getReadyCount() {
    return this.ready_count;
  }

  public int ready_count;

  public CmdGameGuessReady setTotalCount(int total_count) {
    this.total_count = total_count;
    return this;
  }
  public int getTotalCount() {
    return this.total_count;
  }

  public int total_count;

  public static CmdGameGuessReady parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CmdGameGuessReady.class);
  }
}
