/*
 * Holds an image upload's user id, sid, type and token strings plus a java.io.File. The File is
 * only a reference stored as given; nothing here opens, reads or checks it. parse decrypts an
 * encrypted string and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.io.File;

public class CsImageUpload extends Result {

  public CsImageUpload setUserId(String user_id) {
    this.user_id = user_id;
    return this;
  }
  public String getUserId() {
    return this.user_id;
  }

  public String user_id;

  public CsImageUpload setSid(String sid) {
    this.sid = sid;
    return this;
  }
  public String getSid() {
    return this.sid;
  }

  public String sid;

  public CsImageUpload setFile(File file) {
    this.file = file;
    return this;
  }
  public File getFile() {
    return this.file;
  }

  /**
   * Null until setFile is called, and the setter stores any File, including one whose path does
   * not exist.
   */
  public File file;

  public CsImageUpload setType(String type) {
    this.type = type;
    return this;
  }
  public String getType() {
    return this.type;
  }

  public String type;

  public CsImageUpload setToken(String token) {
    this.token = token;
    return this;
  }
  public String getToken() {
    return this.token;
  }

  public String token;

  public static CsImageUpload parse(String src) throws Exception {
    return Json.parse(Encrypt.decrypt(src), CsImageUpload.class);
  }
}
