/*
 * Wraps the EaseMob chat SDK for blacklist changes and one-to-one text messaging, reached through
 * one lazily created shared instance. The blacklist add and remove methods first check
 * connectivity. When offline they report failure at once on the calling thread. Otherwise they run
 * on MultiExecutor, call the contact manager, then load the affected user through UserLogic and
 * pass it to the caller's LoadUserComplete. Sending builds a text message, stores it in the
 * recipient's local conversation and forwards the SDK's send callbacks to the given listener.
 */
package com.dorvonia.gcwds.framework.message;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.MultiExecutor;
import com.dorvonia.gcwds.listener.LoadUserComplete;
import com.dorvonia.gcwds.logic.UserLogic;
import com.dorvonia.gcwds.util.CommonUtils;

import java.util.List;

/**
 * 环信平台的逻辑
 *
 */
public class EaseMobLogic {

    public static final String TAG = "EaseMobLogic";
    private static EaseMobLogic instance;

    private EaseMobLogic() {
    }

    /**
     * 单实例对象
     */
    public synchronized static EaseMobLogic getInstance() {
        if (instance == null) {
            instance = new EaseMobLogic();
        }
        return instance;
    }

    /**
     * 是否在黑名单中
     */
    public boolean isInBlacklist(final String userId) {
        List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();
        // Matching ignores case, so "Alice" and "alice" both count as blacklisted; an empty
        // blacklist gives false.
        for (String id : blackList) {
            if (id.equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加到黑名单
     */
    public void addToBlacklist(final String userId, final LoadUserComplete userComplete) {
        // When offline no SDK call is made, and onFail receives the user id itself.
        if (!CommonUtils.isNetworkConnected(DorvoniaApplication.getInstance())) {
            if (userComplete != null) {
                userComplete.onFail(userId);
            }
            return;
        }

        MultiExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the SDK throws here, loadUser is skipped and the catch below reports the
                    // exception text instead.
                    EMContactManager.getInstance().addUserToBlackList(userId, true);
                    UserLogic.getInstance().loadUser(userId, new LoadUserComplete() {
                        @Override
                        public void onSuccess(User user) {
                            Console.d(TAG, "user is " + user);
                            // Only the add path saves the loaded user locally; removal just passes
                            // the user on.
                            UserLogic.getInstance().saveUser(user);

                            if (userComplete != null) {
                                userComplete.onSuccess(user);
                            }
                        }

                        @Override
                        public void onFail(String userId) {
                            if (userComplete != null) {
                                userComplete.onFail(userId);
                            }
                        }
                    });
                } catch (Exception e) {
                    if (userComplete != null) {
                        // Here onFail gets the exception message, so its argument is not always a
                        // user id.
                        userComplete.onFail(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 从黑名单移除
     */
    public void removeFromBlacklist(final String userId, final LoadUserComplete userComplete) {
        if (!CommonUtils.isNetworkConnected(DorvoniaApplication.getInstance())) {
            if (userComplete != null) {
                userComplete.onFail(userId);
            }
            return;
        }

        MultiExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike addToBlacklist, the user loaded afterward is not saved.
                    EMContactManager.getInstance().deleteUserFromBlackList(userId);
                    UserLogic.getInstance().loadUser(userId, new LoadUserComplete() {
                        @Override
                        public void onSuccess(User user) {
                            Console.d(TAG, "user is " + user);

                            if (userComplete != null) {
                                userComplete.onSuccess(user);
                            }
                        }

                        @Override
                        public void onFail(String userId) {
                            if (userComplete != null) {
                                userComplete.onFail(userId);
                            }
                        }
                    });
                } catch (Exception e) {
                    if (userComplete != null) {
                        userComplete.onFail(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 发送消息
     */
    public void sendTextMessage(String userId, String content, final CallbackListenerAdapter listener) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.Chat);
        TextMessageBody textMessageBody = new TextMessageBody(content);
        message.addBody(textMessageBody);
        // The recipient and the conversation key are both userId, so the message lands in that
        // user's conversation.
        message.setReceipt(userId);
        EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
        // The message is added to the conversation before sending, so it enters local history even
        // if the send later fails.
        conversation.addMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Each SDK callback is forwarded only when a listener was given; with a null
                // listener the message is sent without any notice.
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onProgress(int progress, String status) {
                if (listener != null) listener.onProgress(progress, status);
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onError(code, message);
            }
        });
    }

    /**
     * 简单回调的接口
     */
    public static interface SimpleCallBack<T> {
        /**
         * 成功获得回调数据时调用
         */
        public void onSuccess(T result);

        /**
         * 回调数据失败或环信SDK操作失败时调用
         */
        public void onError(String errorMsg, int errorCode);
    }
}
