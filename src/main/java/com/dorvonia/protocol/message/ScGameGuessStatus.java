/*
 * Models a reply carrying a GameStatus, ready_count, total_count and an in_game flag beside
 * success, errno and error; every setter returns this so a reply can be built in one chained
 * expression, and parse fills an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessStatus extends Result {
	
	/**
	 * Has no initializer, so status is null on a new instance until setStatus or parse sets it,
	 * and code reading getStatus has to allow for null.
	 */
	public GameStatus status;
	/**
	 * Both counts start at 0 and in_game starts false; the setters store any value unchanged.
	 */
	public int ready_count;
	public int total_count;
	public boolean in_game;
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessStatus setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessStatus setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessStatus setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	public ScGameGuessStatus setStatus(GameStatus status) {
		this.status = status;
		return this;
	}
	
	public GameStatus getStatus() {
		return status;
	}
	
	public ScGameGuessStatus setReadyCount(int ready_count) {
		this.ready_count = ready_count;
		return this;
	}
	
	public int getReadyCount() {
		return ready_count;
	}

	public ScGameGuessStatus setTotalCount(int total_count) {
		this.total_count = total_count;
		return this;
	}
	
	public int getTotalCount() {
		return total_count;
	}

	public ScGameGuessStatus setInGame(boolean in_game) {
		this.in_game = in_game;
		return this;
	}
	
	public boolean getInGame() {
		return in_game;
	}

	public static ScGameGuessStatus parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessStatus.class);
	}
}
