/*
 * Hands every new message to NotifyManager and ignores read and delivery receipts. Every handler
 * returns false, so this listener never reports an event as handled.
 */
package com.dorvonia.gcwds.listener;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.manager.NotifyManager;

public class MessageNotificationListener implements MessageListener {
    public static final String TAG = "MessageNotificationListener";

    @Override
    public boolean onNewMessage(String username, String groupName, EMMessage message) {
        NotifyManager.getInstance().onNewMsg(message);
        return false;
    }

    @Override
    public boolean onAckMessage(String username, String messageId) {
        return false;
    }

    @Override
    public boolean onDeliveryAckMessage(String username, String messageId) {
        return false;
    }

}
