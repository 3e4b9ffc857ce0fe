/*
 * A stateless singleton of helpers around the chat SDK's contact blacklist and one-to-one text
 * messaging. Adding or removing a blacklist entry first checks the network, then on a
 * ThreadExecutor thread calls the SDK, loads the user through UserManager and reports the user or
 * a failure to a LoadUserListener. sendTextMessage builds a text message, stores it in the local
 * conversation and sends it, forwarding the SDK's outcome to a CallbackListenerAdapter.
 */
package com.dorvonia.gcwds.manager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.adapter.CallbackListenerAdapter;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.listener.LoadUserListener;

import java.util.List;

/**
 * This class is used for some business logic which is no need to be notified
 * 
 *
 */
public class EaseMobLogic {
	
	/**
	 * Holds no fields, so the single instance exists only to give callers one shared entry point.
	 */
	private static EaseMobLogic instance;
	
	private EaseMobLogic() {
		
	}
	
	public static synchronized EaseMobLogic getInstance() {
		if (instance == null) {
			instance = new EaseMobLogic();
		}
		return instance;
	}
	
	public static final String TAG = "EaseMobLogic";
	
	/**
	 * onError takes the message before the code, the reverse of the SDK's EMCallBack.onError(int,
	 * String).
	 */
	public interface SimpleCallBack<T> {
		
		public void onSuccess(T t);
		
		public void onError(String message, int code);
		
	}
	
	/**
	 * Is the user in black list 
	 * @param id
	 * @return
	 */
	public boolean isInBlacklist(String id) {
		// The match ignores case, so an id differing from a blacklisted name only in letter case
		// still counts; an empty list returns false.
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();
		for (String l : blackList) {
			if (l.equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * add the user into black list and refresh the cache if success<br>
	 * load the user from server into cache first if needed
	 * @param id
	 * @param userComplete
	 */
	public void addToBlacklist(final String id, final LoadUserListener userComplete) {
		// Offline, failure is reported at once on the calling thread with the id as the argument,
		// and the SDK is never called.
		if (!NetworkHelper.isNetworkConnected()) {
			if (userComplete != null) {
				userComplete.onFail(id);
			}
		} else {
			ThreadExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					try {						
						// If this SDK call throws, loadUser is skipped and the catch below reports
						// failure instead.
						EMContactManager.getInstance().addUserToBlackList(id, true);
						UserManager.getInstance().loadUser(id, new LoadUserListener() {
							
							@Override
							public void onSuccess(User user) {
								Console.d(TAG, "user is " + user);
								// Only the add path writes the freshly loaded user into the cache
								// before notifying the listener.
								UserManager.getInstance().saveUser(user);
								if (userComplete != null) {
									userComplete.onSuccess(user);
								}
							}
							
							@Override
							public void onFail(String id) {
								if (userComplete != null) {
									userComplete.onFail(id);
								}
							}
						});
					} catch (Exception e) {
						if (userComplete != null) {
							// Here onFail receives the exception message rather than the user id,
							// so a listener cannot assume its argument is always an id.
							userComplete.onFail(e.getMessage());
						}
					}
				}
			});
			
		}
	}
	
	/**
	 * remove the user from black list and load the user when success
	 * @param id user id
	 * @param userComplete callback
	 */
	public void removeFromBlacklist(final String id, final LoadUserListener userComplete) {
		if (!NetworkHelper.isNetworkConnected()) {
			if (userComplete != null) {
				userComplete.onFail(id);
			}
		} else {
			ThreadExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						EMContactManager.getInstance().deleteUserFromBlackList(id);
						UserManager.getInstance().loadUser(id, new LoadUserListener() {
							
							@Override
							public void onSuccess(User user) {
								// Unlike the add path, the loaded user is passed on without being
								// saved through UserManager.
								Console.d(TAG, "user is " + user);
								if (userComplete != null) {
									userComplete.onSuccess(user);
								}
							}
							
							@Override
							public void onFail(String id) {
								if (userComplete != null) {
									userComplete.onFail(id);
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
	}
	
	/**
	 * There is no network check here; the message is added to the local conversation before
	 * sending, so it stays there whatever the send outcome.
	 */
	public void sendTextMessage(String userId, String content, final CallbackListenerAdapter listener) {

    	EMMessage message = EMMessage.createSendMessage(com.easemob.chat.EMMessage.Type.TXT);
    	message.setChatType(EMMessage.ChatType.Chat);
        TextMessageBody txtBody = new TextMessageBody(content);
        message.addBody(txtBody);
        // The user id passed to setReceipt is also the key of the conversation the message is
        // stored in.
        message.setReceipt(userId);
        EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
        conversation.addMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			
			@Override
			public void onError(int arg0, String arg1) {
				if (listener != null) {
					listener.onError(arg0, arg1);
				}
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				if (listener != null) {
					listener.onProgress(arg0, arg1);
				}
			}
			
			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}
		});
	}
}
