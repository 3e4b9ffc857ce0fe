package com.dorvonia.gcwds.listener.sdk;

/**
 * 与环信服务器连接事件监听器
 */
public interface ConnectionListener {
	
	/**
	 * A connection carries no details; only a disconnect reports an error code.
	 */
	public boolean onConnected();

	/**
	 * disconnect from Easemob server
	 * 
	 * @param errorCode
	 *            error code
	 */
	public boolean onDisconnected(int errorCode);
}
