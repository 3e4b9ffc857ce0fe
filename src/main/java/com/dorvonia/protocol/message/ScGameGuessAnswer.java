/*
 * Models an outcome-only reply with success, errno (starting at 0) and error (starting empty);
 * setters return the same instance so they chain, and parse builds one from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessAnswer extends Result {

	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessAnswer setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessAnswer setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessAnswer setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}

	/**
	 * Runs Encrypt.decrypt on src before Json.parse maps the text onto this class; exceptions from
	 * either call propagate.
	 */
	public static ScGameGuessAnswer parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessAnswer.class);
	}
}
