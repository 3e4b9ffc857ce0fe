/*
 * Models a reply carrying a String room_id beside success, errno and error; setters return this so
 * they chain, and parse builds an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessInvite extends Result {
	/**
	 * Unlike errno and error, room_id has no initializer, so it is null until set or parsed.
	 */
	public String room_id;
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessInvite setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessInvite setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessInvite setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	public ScGameGuessInvite setRoomId(String room_id) {
		this.room_id = room_id;
		return this;
	}
	
	public String getRoomId() {
		return room_id;
	}

	/**
	 * Decrypts src before mapping it onto this class.
	 */
	public static ScGameGuessInvite parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessInvite.class);
	}
}
