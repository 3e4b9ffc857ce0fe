/*
 * Models a reply carrying a list of RoomInfo beside success, errno and error; setters return this
 * so they chain, and parse builds an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScGameGuessRooms extends Result {

	public boolean success;
	public int errno = 0;
	public String error = "";
	/**
	 * Begins as an empty list, so getRooms on a new instance returns an empty list rather than
	 * null.
	 */
	public ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();

	public ScGameGuessRooms setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessRooms setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessRooms setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show through getRooms.
	 */
	public ScGameGuessRooms setRooms(ArrayList<RoomInfo> rooms) {
		this.rooms = rooms;
		return this;
	}

	public ArrayList<RoomInfo> getRooms() {
		return rooms;
	}

	public static ScGameGuessRooms parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessRooms.class);
	}
}
