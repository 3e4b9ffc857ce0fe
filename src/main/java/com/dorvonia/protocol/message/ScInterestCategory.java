/*
 * Models a reply carrying a list of CategoryInfo beside success, errno and error; setters return
 * this for chaining, and parse builds an instance from a received string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScInterestCategory  extends Result{
	

	public boolean success;
	public int errno = 0;
	public String error = "";
	/**
	 * Starts as an empty list, so getCategories on a new instance returns an empty list, not null.
	 */
	public ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();

	public ScInterestCategory setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public boolean getSuccess() {
		return success;
	}

	public ScInterestCategory setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}

	public ScInterestCategory setError(String error) {
		this.error = error;
		return this;
	}

	public String getError() {
		return error;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it show through getCategories.
	 */
	public ScInterestCategory setCategories(ArrayList<CategoryInfo> categories) {
		this.categories = categories;
		return this;
	}

	public ArrayList<CategoryInfo> getCategories() {
		return categories;
	}

	/**
	 * Decrypts src before Json.parse maps it onto this class.
	 */
	public static ScInterestCategory parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScInterestCategory.class);
	}
}
