/*
 * Callbacks for new messages, their acks and their delivery acks, each of which returns a boolean.
 */
package com.dorvonia.gcwds.listener.sdk;

import com.easemob.chat.EMMessage;

/**
 * 接受消息监听器
 */
public interface MessageListener {
	/**
	 * 收到消息的回调
	 */
	public boolean onNewMessage(String msgId, String fromId, EMMessage message);

	public boolean onAckMessage(String msgId, String fromId);
	
	public boolean onDeliveryAckMessage(String msgId, String fromId);
}
