/*
 * Reply listing ArticleItem entries alongside an int success, errno, errfield and error. parse
 * decrypts src and passes the text to Json.parse, and each setter returns this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScMessageHistory extends Result {
	/**
	 * success is 0 when unset, and errfield and error are null until set.
	 */
	public int success;
	public int errno;
	public String errfield;
	public String error;
	/**
	 * Starts as an empty list; setItems replaces it with the caller's reference, which may be
	 * null.
	 */
	public ArrayList<ArticleItem> items = new ArrayList<ArticleItem>();
	
	public ScMessageHistory() {
	}

	public ScMessageHistory setSuccess(int success) {
		this.success = success;
		
		return this;
	}
	
	public int getSuccess() {
		return success;
	}
	
	public ScMessageHistory setErrno(int errno) {
		this.errno = errno;
		
		return this;
	}
	
	public int getErrno() {
		return errno;
	}
	
	public ScMessageHistory setErrfield(String errfield) {
		this.errfield = errfield;
		
		return this;
	}
	
	public String getErrfield() {
		return errfield;
	}
	
	public ScMessageHistory setError(String error) {
		this.error = error;
		
		return this;
	}
	
	public String getError() {
		return error;
	}
	
	public ScMessageHistory setItems(ArrayList<ArticleItem> items) {
		this.items = items;
		
		return this;
	}
	
	public ArrayList<ArticleItem> getItems() {
		return items;
	}
	
    /**
     * Decrypt first, then parse; errors propagate.
     */
    public static ScMessageHistory parse(String src) throws Exception
    {
		src = Encrypt.decrypt(src);
		
        return Json.parse(src, ScMessageHistory.class);
    }
}
