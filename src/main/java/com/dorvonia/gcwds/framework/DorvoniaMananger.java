/*
 * Process-wide facade over the chat SDK: the single instance builds one handler per event kind and
 * routes listener registration to it by an integer priority. Each add/remove pair uses that
 * priority as the key, so removal needs the priority that was given when adding. Logout goes
 * through the SDK first and clears the current user, the database helpers, the user data and the
 * global status only after the SDK reports success. Every outcome is then relayed to the optional
 * callback.
 */
package com.dorvonia.gcwds.framework;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.db.DBOpenHelper;
import com.dorvonia.gcwds.framework.handlers.ChatRoomHandler;
import com.dorvonia.gcwds.framework.handlers.ConnectionHandler;
import com.dorvonia.gcwds.framework.handlers.ContactsHandler;
import com.dorvonia.gcwds.framework.handlers.GroupChatHandler;
import com.dorvonia.gcwds.framework.handlers.MessageHandler;
import com.dorvonia.gcwds.listener.sdk.ConnectionListener;
import com.dorvonia.gcwds.listener.sdk.ContactListener;
import com.dorvonia.gcwds.listener.sdk.GroupChatListener;
import com.dorvonia.gcwds.listener.sdk.MessageListener;
import com.dorvonia.gcwds.logic.UserLogic;

public class DorvoniaMananger{

	public static final String TAG = "DorvoniaMananger";
	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still build
	 * only one manager.
	 */
	private static DorvoniaMananger instance;
	private ChatRoomHandler chatRoomHandler;
	private ContactsHandler contactsHandler;
	private MessageHandler messageHandler;
	private GroupChatHandler groupChatHandler;
	private ConnectionHandler connectionHandler;

	/**
	 * All five handlers are created here once and shared for the manager's lifetime;
	 * ChatRoomHandler registers its SDK listener inside its own constructor.
	 */
	private DorvoniaMananger() {
		DorvoniaApplication application = DorvoniaApplication.getInstance();
		messageHandler = new MessageHandler(application);
		connectionHandler = new ConnectionHandler(application);
		groupChatHandler = new GroupChatHandler(application);
		contactsHandler = new ContactsHandler(application);
		chatRoomHandler = new ChatRoomHandler(application);
	}

	// 单例模式
	public static synchronized DorvoniaMananger getInstance() {
		if (instance == null)
			instance = new DorvoniaMananger();

		return instance;
	}

	public void addMessageListener(MessageListener listener, int priority) {
		messageHandler.append(priority, listener);
	}

	/**
	 * Removal takes only the priority, so it drops whatever listener sits at that key rather than
	 * a particular listener object.
	 */
	public void removeMessageListener(int priority) {
		messageHandler.remove(priority);
	}

	public void addCmdMessageListener(MessageListener listener, int priority) {
		messageHandler.appendCmdMessageListener(priority, listener);
	}

	public void removesCmdMessageListener(int priority) {
		messageHandler.removeCmdMessageListener(priority);
	}

	public void addConnectionListener(ConnectionListener listener, int priority) {
		connectionHandler.append(priority, listener);
	}

	public void removeConnectionListener(int priority) {
		connectionHandler.remove(priority);
	}

	public void addGroupChatListener(GroupChatListener listener, int priority) {
		groupChatHandler.append(priority, listener);
	}

	public void removeGroupChatListener(int priority) {
		groupChatHandler.remove(priority);
	}

	public void addContactsListener(ContactListener listener, int priority) {
		contactsHandler.append(priority, listener);
	}

	public void removeContactsListener(int priority) {
		contactsHandler.remove(priority);
	}

	/**
	 * callback may be null. When it is set, it gets progress updates and a success or error call.
	 */
	public void logout(final EMCallBack callback) {
		// 注销
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// Local cleanup runs only on SDK success, in this order: user session, then
				// database and user helpers, then stored user data, then global flags.
				CurrentUser.logout();

				DBOpenHelper.dismiss();
				UserLogic.dismiss();
				UserLogic.getInstance().clearDatabase();
				
				GlobalStatus.reset();
				
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				// On error no local state is cleared; the SDK's code and message pass through
				// unchanged.
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
	
	/**
	 * Package-private; any exception from the SDK is printed and discarded, so callers cannot tell
	 * whether the call was ended.
	 */
	void endCall(){
		try {
			EMChatManager.getInstance().endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers from the SDK's own login state, not from CurrentUser.
	 */
	public boolean isHXLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
}
