package com.dorvonia.gcwds.listener;

import com.easemob.chat.EMMessage;

/**
 * Every callback returns a boolean; MessageNotificationListener always returns false.
 */
public interface MessageListener {
    /**
     * 收到新消息
     *
     * @param username：消息发送方username
     * @param groupName：群聊消息时，此参数为groupId
     * @param message：消息的具体内容
     */
    boolean onNewMessage(String username, String groupName, EMMessage message);

    /**
     * 收到已读回执
     *
     * @param username：接收方username
     * @param messageId：回执id
     */
    boolean onAckMessage(String username, String messageId);

    /**
     * 收到已邮递回执
     *
     * @param username：接收方username
     * @param messageId：回执id
     */
    boolean onDeliveryAckMessage(String username, String messageId);

}
