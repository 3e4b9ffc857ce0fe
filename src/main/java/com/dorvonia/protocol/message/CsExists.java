/*
 * Holds just a mobile string, stored without any format check; parse decrypts the given text and
 * maps it onto this class through Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsExists extends Result {

  public CsExists setMobile(String mobile) {
    this.mobile = mobile;
    return this;
  }
  public String getMobile() {
    return this.mobile;
  }

  public String mobile;

  public static CsExists parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsExists.class);
  }
}
