package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

/**
 *热搜词
 */
public class ScSearchHot  extends Result{

	/**
	 * success is an int rather than a boolean; errfield and error start as null.
	 */
	public int success;
	public int errno;
	public String errfield;
	public String error;
	
	/**
	 * Empty list by default, so getKeywords on a new object returns an empty list, not null.
	 */
	public ArrayList<String> keywords = new ArrayList<String>();

	/**
	 * 设置处理结果
	 * 
	 * @param success
	 *            处理结果
	 * @return 设置后的实例
	 */
	public ScSearchHot setSuccess(int success) {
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
	public ScSearchHot setErrno(int errno) {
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
	public ScSearchHot setErrfield(String errfield) {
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
	public ScSearchHot setError(String error) {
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
	 * 设置热搜词列表
	 * 
	 * @param keywords
	 *            热搜词列表
	 * @return 设置后的实例
	 */
	public ScSearchHot setKeywords(ArrayList<String> keywords) {
		// Keeps the passed list itself, not a copy; null replaces the default empty list.
		this.keywords = keywords;
		return this;
	}

	/**
	 * 获取热搜词列表
	 * 
	 * @return 热搜词列表
	 */
	public ArrayList<String> getKeywords() {
		return keywords;
	}
	


	/**
	 * The input is decrypted before JSON parsing; either step may throw, and the exception reaches
	 * the caller.
	 */
	public static ScSearchHot parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScSearchHot.class);
	}
}
