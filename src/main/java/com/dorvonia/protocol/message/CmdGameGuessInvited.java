/*
 * Carries a game-guess invitation: inviter and event ids as ints, plus a room id and a room name
 * as strings. The fields are public, and each setter returns this so calls can be chained. parse
 * builds an instance from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CmdGameGuessInvited extends Result {

  public CmdGameGuessInvited setInviterId(int inviter_id) {
    this.inviter_id = inviter_id;
    return this;
  }
  public int getInviterId() {
    return this.inviter_id;
  }

  public int inviter_id;

  public CmdGameGuessInvited setEventId(int event_id) {
    this.event_id = event_id;
    return this;
  }
  public int getEventId() {
    return this.event_id;
  }

  public int event_id;

  public CmdGameGuessInvited setRoomId(String room_id) {
    this.room_id = room_id;
    return this;
  }
  public String getRoomId() {
    return this.room_id;
  }

  public String room_id;

  public CmdGameGuessInvited setRoomName(String room_name) {
    this.room_name = room_name;
    return this;
  }
  public String getRoomName() {
    return this.room_name;
  }

  public String room_name;

  /**
   * Decrypts first and then maps the plain text onto this class; an exception from either step
   * reaches the caller.
   */
  public static CmdGameGuessInvited parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CmdGameGuessInvited.class);
  }
}
