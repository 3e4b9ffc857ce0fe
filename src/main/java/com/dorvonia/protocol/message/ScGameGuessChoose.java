/*
 * Models an outcome-only reply with success, errno and error, where errno starts at 0 and error at
 * the empty string; setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessChoose extends Result {
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessChoose setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessChoose setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessChoose setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}

	/**
	 * Decrypts src first, then parses the text into this class; either step may throw.
	 */
	public static ScGameGuessChoose parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessChoose.class);
	}
}
