/*
 * Models a reply carrying an int bonus_coin beside success, errno and error; setters return this
 * for chaining, and parse builds an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScGameGuessReward extends Result {
	
	/**
	 * Starts at 0, and the setter stores any int unchanged, negative included.
	 */
	public int bonus_coin;
	
	public boolean success;
	public int errno = 0;
	public String error = "";

	public ScGameGuessReward setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessReward setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessReward setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	public ScGameGuessReward setBonusCoin(int bonus_coin) {
		this.bonus_coin = bonus_coin;
		return this;
	}
	
	public int getBonusCoin() {
		return bonus_coin;
	}

	/**
	 * Decrypts src before Json.parse maps it onto this class.
	 */
	public static ScGameGuessReward parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessReward.class);
	}
}
