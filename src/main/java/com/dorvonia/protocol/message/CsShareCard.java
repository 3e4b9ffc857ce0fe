/*
 * Message holding a user's id, nickname and Sex2 value, with setters that return this for
 * chaining; parse decrypts the input with Encrypt and maps the resulting JSON onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsShareCard extends Result {

	public int user_id;
	public String nickname;
	public Sex2 sex;

	public CsShareCard setUser_id(int user_id) {
		this.user_id = user_id;
		return this;
	}

	public CsShareCard setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public CsShareCard setSex(Sex2 sex) {
		this.sex = sex;
		return this;
	}

	public static CsShareCard parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), CsShareCard.class);
	}
}
