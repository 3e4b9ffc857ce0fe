/*
 * Models a reply with ready_count, total_count and an int room_id beside success, errno and error;
 * setters return this for chaining, and parse builds an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessReady extends Result {
	
	public int ready_count;
	public int total_count;
	/**
	 * Here room_id is an int starting at 0, while ScGameGuessInvite and ScGameGuessQuickStart hold
	 * it as a String, so a value taken from those replies must be converted before it can go to
	 * setRoomId.
	 */
	public int room_id;
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessReady setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessReady setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessReady setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	public ScGameGuessReady setReadyCount(int ready_count) {
		this.ready_count = ready_count;
		return this;
	}
	
	public int getReadyCount() {
		return ready_count;
	}

	public ScGameGuessReady setTotalCount(int total_count) {
		this.total_count = total_count;
		return this;
	}
	
	public int getTotalCount() {
		return total_count;
	}
	
	public ScGameGuessReady setRoomId(int room_id) {
		this.room_id = room_id;
		return this;
	}
	
	public int getRoomId() {
		return room_id;
	}

	/**
	 * Decrypts src, then maps it onto this class; either step may throw.
	 */
	public static ScGameGuessReady parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessReady.class);
	}
}
