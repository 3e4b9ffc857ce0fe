/*
 * Models a reply carrying a list of GuessCategory entries beside success, errno and error; setters
 * return this for chaining, and parse builds an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScGameGuessQuestionCategory extends Result {
	
	public boolean success;
	public int errno = 0;
	public String error = "";
	/**
	 * Starts as an empty list, so getCategories on a new instance returns an empty list, not null.
	 */
	public ArrayList<GuessCategory> categories = new ArrayList<GuessCategory>();

	public ScGameGuessQuestionCategory setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScGameGuessQuestionCategory setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScGameGuessQuestionCategory setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}
	
	/**
	 * Stores the given list itself, not a copy, so later changes to that list show through
	 * getCategories.
	 */
	public ScGameGuessQuestionCategory setCategories(ArrayList<GuessCategory> categories) {
		this.categories = categories;
		return this;
	}
	
	public ArrayList<GuessCategory> getCategories() {
		return categories;
	}

	public static ScGameGuessQuestionCategory parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScGameGuessQuestionCategory.class);
	}
}
