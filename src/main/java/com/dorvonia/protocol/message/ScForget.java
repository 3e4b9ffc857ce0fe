/*
 * Status-only reply with an int success, errno, errfield and error. parse decrypts src and hands
 * the text to Json.parse, and the setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScForget extends Result {
	/**
	 * When neither parse nor a setter gives a value, success and errno are 0 and errfield and
	 * error are null.
	 */
	public int success;
	public int errno;
	public String errfield;
	public String error;
	
	public ScForget() {
	}

	public ScForget setSuccess(int success) {
		this.success = success;
		
		return this;
	}
	
	public int getSuccess() {
		return success;
	}
	
	public ScForget setErrno(int errno) {
		this.errno = errno;
		
		return this;
	}
	
	public int getErrno() {
		return errno;
	}
	
	public ScForget setErrfield(String errfield) {
		this.errfield = errfield;
		
		return this;
	}
	
	public String getErrfield() {
		return errfield;
	}
	
	public ScForget setError(String error) {
		this.error = error;
		
		return this;
	}
	
	public String getError() {
		return error;
	}
	
    public static ScForget parse(String src) throws Exception
    {
		src = Encrypt.decrypt(src);
		
        return Json.parse(src, ScForget.class);
    }
}
