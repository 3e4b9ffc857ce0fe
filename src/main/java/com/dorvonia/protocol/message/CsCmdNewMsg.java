/*
 * Carries only a title string for a new-message command; parse decrypts an encrypted string and
 * maps the result onto this single field.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsCmdNewMsg extends Result {

  public CsCmdNewMsg setTitle(String title) {
    this.title = title;
    return this;
  }
  public String getTitle() {
    return this.title;
  }

  public String title;

  public static CsCmdNewMsg parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsCmdNewMsg.class);
  }
}
