package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

/**
 *搜索结果
 *
 */
public class ScSearch  extends Result{

	/**
	 * success is an int here, not a boolean as in the game replies, so callers must test it as a
	 * number.
	 */
	public int success;
	public int errno;
	/**
	 * errfield and error have no defaults and are null on a new object.
	 */
	public String errfield;
	public String error;
	/**
	 * Empty by default; setItems stores the caller's list itself and also accepts null.
	 */
	public ArrayList<VideoItem> items = new ArrayList<VideoItem>();
	/**
	 * count and total are plain ints starting at 0; nothing here ties count to items.size() or to
	 * total.
	 */
	public int count;
	public int total;

	/**
	 * 设置处理结果
	 * 
	 * @param success
	 *            处理结果
	 * @return 设置后的实例
	 */
	public ScSearch setSuccess(int success) {
		this.success = success;
		return this;
	}

	/**
	 * 获取处理结果
	 * 
	 * @return 处理结果
	 */
	public int getSuccess() {
		return success;
	}

	/**
	 * 设置错误码
	 * 
	 * @param errno
	 *            错误码
	 * @return 设置后的实例
	 */
	public ScSearch setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	/**
	 * 获取错误码
	 * 
	 * @return 错误码
	 */
	public int getErrno() {
		return errno;
	}

	/**
	 * 设置出错字段
	 * 
	 * @param errfield
	 *            出错字段
	 * @return 设置后的实例
	 */
	public ScSearch setErrfield(String errfield) {
		this.errfield = errfield;
		return this;
	}

	/**
	 * 获取出错字段
	 * 
	 * @return 出错字段
	 */
	public String getErrfield() {
		return errfield;
	}

	/**
	 * 设置错误描述
	 * 
	 * @param error
	 *            错误描述
	 * @return 设置后的实例
	 */
	public ScSearch setError(String error) {
		this.error = error;
		return this;
	}

	/**
	 * 获取错误描述
	 * 
	 * @return 错误描述
	 */
	public String getError() {
		return error;
	}

	/**
	 * 设置搜索到的视频列表
	 * 
	 * @param items
	 *            视频列表
	 * @return 设置后的实例
	 */
	public ScSearch setItems(ArrayList<VideoItem> items) {
		this.items = items;
		return this;
	}

	/**
	 * 获取搜索到的视频列表
	 * 
	 * @return 视频列表
	 */
	public ArrayList<VideoItem> getItems() {
		return items;
	}
	
	public ScSearch setCount(int count){
		this.count = count;
		return this;
	} 
	
	public int getCount(){
		return count;
	}
	
	/**
	 * The parameter is named Total but writes the total field.
	 */
	public ScSearch setTotal(int Total){
		this.total = Total;
		return this;
	} 
	
	public int getTotal(){
		return total;
	}
    


	/**
	 * Decrypts, then parses JSON; either step may throw.
	 */
	public static ScSearch parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScSearch.class);
	}
}
