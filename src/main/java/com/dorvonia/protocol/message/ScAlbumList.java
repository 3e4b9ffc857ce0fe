/*
 * Reply listing AlbumItem entries with count and total, plus the success, errno, errfield and
 * error status fields. parse decrypts src and passes the text to Json.parse, and the setters
 * return this so they chain.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScAlbumList extends Result {
	/**
	 * success is an int here, unlike the boolean used by the bargain replies; errfield and error
	 * stay null until set.
	 */
	public int success;
	public int errno;
	public String errfield;
	public String error;
	/**
	 * Starts empty. count and total are separate ints, and nothing here keeps them in step with
	 * items.size().
	 */
	public ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
	public int count;
	public int total;
	
	public ScAlbumList() {
	}

	public ScAlbumList setSuccess(int success) {
		this.success = success;
		
		return this;
	}
	
	public int getSuccess() {
		return success;
	}
	
	public ScAlbumList setErrno(int errno) {
		this.errno = errno;
		
		return this;
	}
	
	public int getErrno() {
		return errno;
	}
	
	public ScAlbumList setErrfield(String errfield) {
		this.errfield = errfield;
		
		return this;
	}
	
	public String getErrfield() {
		return errfield;
	}
	
	public ScAlbumList setError(String error) {
		this.error = error;
		
		return this;
	}
	
	public String getError() {
		return error;
	}
	
	public ScAlbumList setItems(ArrayList<AlbumItem> items) {
		this.items = items;
		
		return this;
	}
	
	public ArrayList<AlbumItem> getItems() {
		return items;
	}
	
	public ScAlbumList setCount(int count) {
		this.count = count;
		
		return this;
	}
	
	public int getCount() {
		return count;
	}
	
	public ScAlbumList setTotal(int total) {
		this.total = total;
		
		return this;
	}
	
	public int getTotal() {
		return total;
	}
	
    /**
     * Decrypt first, then parse; exceptions from either call propagate to the caller.
     */
    public static ScAlbumList parse(String src) throws Exception
    {
		src = Encrypt.decrypt(src);
		
        return Json.parse(src, ScAlbumList.class);
    }
}
