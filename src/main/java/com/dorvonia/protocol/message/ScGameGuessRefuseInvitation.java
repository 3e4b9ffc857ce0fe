/*
 * Models an outcome-only reply: success starts false, errno at 0 and error empty, and every setter
 * returns this so calls chain.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessRefuseInvitation extends Result {
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessRefuseInvitation setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessRefuseInvitation setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessRefuseInvitation setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}

	/**
	 * Runs Encrypt.decrypt on src and hands the output to Json.parse with this class; exceptions
	 * from either call reach the caller.
	 */
	public static ScGameGuessRefuseInvitation parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessRefuseInvitation.class);
	}
}
