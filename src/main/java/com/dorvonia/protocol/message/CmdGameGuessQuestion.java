/*
 * Carries a game-guess question: a numeric id, a description, a list of option strings and an
 * action string. Setters return this for chaining, and parse builds an instance from an encrypted
 * string through Encrypt.decrypt and then Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class CmdGameGuessQuestion extends Result {

  public CmdGameGuessQuestion setQuestionId(int question_id) {
    this.question_id = question_id;
    return this;
  }
  public int getQuestionId() {
    return this.question_id;
  }

  public int question_id;

  public CmdGameGuessQuestion setDescription(String description) {
    this.description = description;
    return this;
  }
  public String getDescription() {
    return this.description;
  }

  public String description;

  public CmdGameGuessQuestion setOptions(ArrayList<String> options) {
    this.options = options;
    return this;
  }
  public ArrayList<String> getOptions() {
    return this.options;
  }

  /**
   * Starts as an empty list, so getOptions returns a non-null list until setOptions stores another
   * reference, which may be null. The list passed in is kept as that same reference, and the
   * getter hands it straight back, so callers share it.
   */
  public ArrayList<String> options = new ArrayList<String>();

  public CmdGameGuessQuestion setAction(String action) {
    this.action = action;
    return this;
  }
  public String getAction() {
    return this.action;
  }

  public String action;

  public static CmdGameGuessQuestion parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CmdGameGuessQuestion.class);
  }
}
