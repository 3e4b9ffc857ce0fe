/*
 * Reply with an int success, a LoginUser, a message and errno. parse decrypts src and then calls
 * Json.parse, and the setters return this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScLogin extends Result {
	/**
	 * success is an int here, not a boolean.
	 */
	public int success;
	/**
	 * getUser returns null until parse or setUser supplies one.
	 */
	public LoginUser user;
    public String message;
	public int errno;
	
	public ScLogin() {
	}

	public ScLogin setSuccess(int success) {
		this.success = success;
		
		return this;
	}
	
	public int getSuccess() {
		return success;
	}
	
	public ScLogin setUser(LoginUser user) {
		this.user = user;
		
		return this;
	}
	
	public LoginUser getUser() {
		return user;
	}
	
    public ScLogin setMessage(String message) {
		this.message = message;
		
		return this;
	}
	
    public String getMessage() {
		return message;
	}
	
	public ScLogin setErrno(int errno) {
		this.errno = errno;
		
		return this;
	}
	
	public int getErrno() {
		return errno;
	}
	
    /**
     * Exceptions from decryption or parsing reach the caller.
     */
    public static ScLogin parse(String src) throws Exception
    {
		src = Encrypt.decrypt(src);
		
        return Json.parse(src, ScLogin.class);
    }
}
