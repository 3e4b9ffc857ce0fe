/*
 * Models an outcome-only reply whose success flag starts false, errno at 0 and error empty; each
 * setter returns this so calls chain.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessLeave extends Result {
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessLeave setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessLeave setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessLeave setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}

	/**
	 * Passes src through Encrypt.decrypt, then Json.parse builds this class from the result;
	 * exceptions propagate.
	 */
	public static ScGameGuessLeave parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessLeave.class);
	}
}
