/*
 * Holds the fields of a message history message: user id, sid, public id and a from-time, all
 * strings, plus lat and lng as doubles. parse decrypts the given string and maps it onto these
 * fields.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsMessageHistory extends Result {

  public CsMessageHistory setUserId(String user_id) {
    this.user_id = user_id;
    return this;
  }
  public String getUserId() {
    return this.user_id;
  }

  public String user_id;

  public CsMessageHistory setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsMessageHistory setPublicId(String public_id) {
    this.public_id = public_id;
    return this;
  }
  public String getPublicId() {
    return this.public_id;
  }

  public String public_id;

  public CsMessageHistory setFromTime(String from_time) {
    this.from_time = from_time;
    return this;
  }
  public String getFromTime() {
    return this.from_time;
  }

  /**
   * Kept as a string, so no time format is parsed or checked here.
   */
  public String from_time;

  public CsMessageHistory setLat(double lat) {
    this.lat = lat;
    return this;
  }
  public double getLat() {
    return this.lat;
  }

  /**
   * Defaults to 0.0 when never set, as lng does; no range is enforced on either.
   */
  public double lat;

  public CsMessageHistory setLng(double lng) {
    this.lng = lng;
    return this;
  }
  public double getLng() {
    return this.lng;
  }

  public double lng;

  public static CsMessageHistory parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsMessageHistory.class);
  }
}
