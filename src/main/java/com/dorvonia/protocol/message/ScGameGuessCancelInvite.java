/*
 * Models an outcome-only reply: success starts false, errno at 0 and error empty, and each setter
 * returns this so calls chain.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessCancelInvite extends Result {
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessCancelInvite setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessCancelInvite setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessCancelInvite setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}

	/**
	 * Runs Encrypt.decrypt on src and passes the output to Json.parse with this class; exceptions
	 * from either step are thrown on.
	 */
	public static ScGameGuessCancelInvite parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessCancelInvite.class);
	}
}
