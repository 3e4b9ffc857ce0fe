/*
 * Holds a paged new-music message: user id and device id strings with an int offset and limit.
 * parse decrypts an encrypted string and maps it onto the class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsNewMusic extends Result {

  public CsNewMusic setUserId(String user_id) {
    this.user_id = user_id;
    return this;
  }
  public String getUserId() {
    return this.user_id;
  }

  public String user_id;

  public CsNewMusic setDeviceId(String device_id) {
    this.device_id = device_id;
    return this;
  }
  public String getDeviceId() {
    return this.device_id;
  }

  public String device_id;

  public CsNewMusic setOffset(int offset) {
    this.offset = offset;
    return this;
  }
  public int getOffset() {
    return this.offset;
  }

  public int offset = 0;

  public CsNewMusic setLimit(int limit) {
    this.limit = limit;
    return this;
  }
  public int getLimit() {
    return this.limit;
  }

  /**
   * Starts at 10 while offset starts at 0, so an instance built only with the id setters carries
   * offset 0 and limit 10. Neither value is range-checked.
   */
  public int limit = 10;

  public static CsNewMusic parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsNewMusic.class);
  }
}
