/*
 * Models a reply carrying a String room_id beside the outcome fields success, errno and error;
 * setters return this so several chain, and parse fills an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessQuickStart extends Result {
	
	/**
	 * Has no initializer, so it stays null until setRoomId or parse sets it.
	 */
	public String room_id;
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessQuickStart setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessQuickStart setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessQuickStart setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	public ScGameGuessQuickStart setRoomId(String room_id) {
		this.room_id = room_id;
		return this;
	}
	
	public String getRoomId() {
		return room_id;
	}

	/**
	 * Decrypts src before Json.parse.
	 */
	public static ScGameGuessQuickStart parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessQuickStart.class);
	}
}
