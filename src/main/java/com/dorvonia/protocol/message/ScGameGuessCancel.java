/*
 * Models a reply with two counts, ready_count and total_count, beside the outcome fields success,
 * errno and error; setters return this so several can be chained, and parse builds an instance
 * from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessCancel extends Result {
	
	/**
	 * Both counts start at 0 and accept any int, negative included, since the setters store them
	 * unchanged.
	 */
	public int ready_count;
	public int total_count;
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessCancel setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessCancel setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessCancel setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	public ScGameGuessCancel setReadyCount(int ready_count) {
		this.ready_count = ready_count;
		return this;
	}
	
	public int getReadyCount() {
		return ready_count;
	}

	public ScGameGuessCancel setTotalCount(int total_count) {
		this.total_count = total_count;
		return this;
	}
	
	public int getTotalCount() {
		return total_count;
	}

	/**
	 * Decrypts src before Json.parse maps it onto this class.
	 */
	public static ScGameGuessCancel parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessCancel.class);
	}
}
