/*
 * Holds login fields: mobile, password, auth code, an int auto-login value, channel and from, each
 * with a chaining setter. parse decrypts an encrypted string and maps it onto an instance through
 * Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsLogin extends Result {

  public CsLogin setMobile(String mobile) {
    this.mobile = mobile;
    return this;
  }
  public String getMobile() {
    return this.mobile;
  }

  public String mobile;

  public CsLogin setPassword(String password) {
    this.password = password;
    return this;
  }
  public String getPassword() {
    return this.password;
  }

  public String password;

  public CsLogin setAuthcode(String authcode) {
    this.authcode = authcode;
    return this;
  }
  public String getAuthcode() {
    return this.authcode;
  }

  /**
   * Starts as an empty string rather than null, so a login built only from setters carries a null
   * auth code only if setAuthcode(null) is called.
   */
  public String authcode = "";

  public CsLogin setAutoLogin(int auto_login) {
    this.auto_login = auto_login;
    return this;
  }
  public int getAutoLogin() {
    return this.auto_login;
  }

  /**
   * Explicitly 0, which is the same as the int default.
   */
  public int auto_login = 0;

  public CsLogin setChannel(String channel) {
    this.channel = channel;
    return this;
  }
  public String getChannel() {
    return this.channel;
  }

  public String channel;

  public CsLogin setFrom(String from) {
    this.from = from;
    return this;
  }
  public String getFrom() {
    return this.from;
  }

  public String from;

  public static CsLogin parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsLogin.class);
  }
}
