/*
 * Status reply with an int success, errno, errfield and error, plus time_remain. It is built by
 * decrypting src and passing the text to Json.parse, and the setters chain by returning this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScForgetAuthcode extends Result {
	public int success;
	public int errno;
	public String errfield;
	public String error;
	/**
	 * A plain int whose unit and range are not checked here; it is 0 when never set.
	 */
	public int time_remain;
	
	public ScForgetAuthcode() {
	}

	public ScForgetAuthcode setSuccess(int success) {
		this.success = success;
		
		return this;
	}
	
	public int getSuccess() {
		return success;
	}
	
	public ScForgetAuthcode setErrno(int errno) {
		this.errno = errno;
		
		return this;
	}
	
	public int getErrno() {
		return errno;
	}
	
	public ScForgetAuthcode setErrfield(String errfield) {
		this.errfield = errfield;
		
		return this;
	}
	
	public String getErrfield() {
		return errfield;
	}
	
	public ScForgetAuthcode setError(String error) {
		this.error = error;
		
		return this;
	}
	
	public String getError() {
		return error;
	}
	
	public ScForgetAuthcode setTimeRemain(int time_remain) {
		this.time_remain = time_remain;
		
		return this;
	}
	
	public int getTimeRemain() {
		return time_remain;
	}
	
    /**
     * Any exception from decryption or parsing reaches the caller.
     */
    public static ScForgetAuthcode parse(String src) throws Exception
    {
		src = Encrypt.decrypt(src);
		
        return Json.parse(src, ScForgetAuthcode.class);
    }
}
