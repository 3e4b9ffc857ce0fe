/*
 * Holds a mobile number, an auth code and a password, all as strings, for the forget message. Each
 * value is stored exactly as passed to its setter, with no checks or transformation. parse
 * decrypts the source and maps it onto the fields.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsForget extends Result {

  public CsForget setMobile(String mobile) {
    this.mobile = mobile;
    return this;
  }
  public String getMobile() {
    return this.mobile;
  }

  public String mobile;

  public CsForget setAuthcode(String authcode) {
    this.authcode = authcode;
    return this;
  }
  public String getAuthcode() {
    return this.authcode;
  }

  public String authcode;

  public CsForget setPassword(String password) {
    this.password = password;
    return this;
  }
  public String getPassword() {
    return this.password;
  }

  public String password;

  public static CsForget parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsForget.class);
  }
}
