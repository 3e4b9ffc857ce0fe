/*
 * Holds a mobile string and a retry flag for the forget auth code message; parse decrypts the
 * input and maps it onto the class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsForgetAuthcode extends Result {

  public CsForgetAuthcode setMobile(String mobile) {
    this.mobile = mobile;
    return this;
  }
  public String getMobile() {
    return this.mobile;
  }

  public String mobile;

  public CsForgetAuthcode setRetry(boolean retry) {
    this.retry = retry;
    return this;
  }
  public boolean getRetry() {
    return this.retry;
  }

  /**
   * A primitive boolean, so it reads false until it is set to true.
   */
  public boolean retry;

  public static CsForgetAuthcode parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsForgetAuthcode.class);
  }
}
