/*
 * Carries the outcome of a game-guess round as a list of FinalResult entries together with an int
 * wait time. parse decrypts an encrypted string and maps it onto the class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class CmdGameGuessResult extends Result {

  public CmdGameGuessResult setResult(ArrayList<FinalResult> result) {
    this.result = result;
    return this;
  }
  public ArrayList<FinalResult> getResult() {
    return this.result;
  }

  /**
   * Begins empty rather than null; setResult replaces the reference outright without copying.
   */
  public ArrayList<FinalResult> result = new ArrayList<FinalResult>();

  public CmdGameGuessResult setWaitTime(int wait_time) {
    this.wait_time = wait_time;
    return this;
  }
  public int getWaitTime() {
    return this.wait_time;
  }

  public int wait_time;

  public static CmdGameGuessResult parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CmdGameGuessResult.class);
  }
}
