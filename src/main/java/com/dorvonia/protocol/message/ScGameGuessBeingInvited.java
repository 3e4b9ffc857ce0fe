/*
 * Models a reply holding the boolean being beside the shared outcome fields success, errno and
 * error; each setter returns this for chaining, and parse fills an instance from a received
 * string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessBeingInvited extends Result {
	
	/**
	 * A new instance starts with being false, as with success, until a setter or parse sets it.
	 */
	public boolean being;
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessBeingInvited setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessBeingInvited setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessBeingInvited setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	public ScGameGuessBeingInvited setBeing(boolean being) {
		this.being = being;
		return this;
	}
	
	public boolean getBeing() {
		return being;
	}

	public static ScGameGuessBeingInvited parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessBeingInvited.class);
	}
}
