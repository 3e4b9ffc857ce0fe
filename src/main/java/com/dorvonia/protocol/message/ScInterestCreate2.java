package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 创建兴趣组
 * 
 */
public class ScInterestCreate2  extends Result{

	public boolean success;
	/**
	 * Unlike the game replies, errno and error have no initializers, so a new object has errno 0
	 * and error null.
	 */
	public int errno;
	/**
	 * Interest_url keeps its capitalised name; its accessors are getInterestUrl and
	 * setInterestUrl.
	 */
	public String Interest_url;
	public String error;

	/**
	 * 设置处理结果
	 * 
	 * @param success
	 *            {@code true}表示处理成功
	 * @return 设置后的实例
	 */
	public ScInterestCreate2 setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	/**
	 * 获取处理结果
	 * 
	 * @return {@code true}表示处理成功
	 */
	public boolean getSuccess() {
		return success;
	}

	/**
	 * 设置错误码
	 * 
	 * @param errno
	 *            错误码
	 * @return 设置后的实例
	 */
	public ScInterestCreate2 setErrno(int errno) {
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
	 * 设置错误描述
	 * 
	 * @param error
	 *            错误描述
	 * @return 设置后的实例
	 */
	public ScInterestCreate2 setError(String error) {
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
	
	public ScInterestCreate2 setInterestUrl(String Interest_url) {
		this.Interest_url = Interest_url;
		return this;
	}
	
	public String getInterestUrl() {
		return Interest_url;
	}
    

	/**
	 * Decrypts, then parses JSON; failures in either step reach the caller.
	 */
	public static ScInterestCreate2 parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), ScInterestCreate2.class);
	}
}
