/*
 * Hands every new message to NotificationLogic.onNewMsg and ignores acknowledgement and
 * delivery-acknowledgement events. All three handlers return false.
 */
package com.dorvonia.gcwds.listener.impl.bootstrap;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.listener.sdk.MessageListener;
import com.dorvonia.gcwds.logic.NotificationLogic;

/**
 * 获取消息事件处理
 */
public class MessageNotificationListener implements MessageListener {

	public static final String TAG = "MessageNotificationListener";
	
	@Override
	public boolean onNewMessage(String msgId, String fromId, EMMessage msg) {
		// Only the message object is passed on; msgId and fromId are not used.
		NotificationLogic.getInstance().onNewMsg(msg);
		return false;
	}

	@Override
	public boolean onAckMessage(String msgId, String fromId) {
		return false;
	}

	@Override
	public boolean onDeliveryAckMessage(String msgId, String fromId) {
		return false;
	}

}
