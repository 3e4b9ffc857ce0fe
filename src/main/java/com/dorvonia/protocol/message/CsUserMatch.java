/*
 * Message naming a requesting user by mobile and int id alongside a sid and a target user_id, with
 * chainable setters; parse decrypts the input with Encrypt and maps the JSON onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsUserMatch extends Result {

	public String request_mobile;
	public int request_user_id;
	public String sid;
	/**
	 * Held as a String, unlike the int request_user_id.
	 */
	public String user_id;

	public CsUserMatch setSid(String sid) {
		this.sid = sid;
		return this;
	}

	public CsUserMatch setUser_id(String user_id) {
		this.user_id = user_id;
		return this;
	}

	public CsUserMatch setRequest_user_id(int request_user_id) {
		this.request_user_id = request_user_id;
		return this;
	}

	public CsUserMatch setRequest_mobile(String request_mobile) {
		this.request_mobile = request_mobile;
		return this;
	}

	public static CsUserMatch parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), CsUserMatch.class);
	}
}
