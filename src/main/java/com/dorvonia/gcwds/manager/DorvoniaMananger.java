/*
 * A single shared manager that owns five SDK event handlers, each built against the application
 * instance, and lets callers register message, command-message, connection, group-chat and contact
 * listeners under an integer priority. Removal takes only a priority, so a caller must remember
 * the priority it used when adding. Logout goes through the chat SDK first, and local user data,
 * databases, global status and the walk counter are torn down only after the SDK reports success.
 * isHXLogined reads the SDK's own login state.
 */
package com.dorvonia.gcwds.manager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.db.DBHelper;
import com.dorvonia.gcwds.framework.handlers.ChatRoomHandler;
import com.dorvonia.gcwds.framework.handlers.ConnectionHandler;
import com.dorvonia.gcwds.framework.handlers.ContactsHandler;
import com.dorvonia.gcwds.framework.handlers.GroupChatHandler;
import com.dorvonia.gcwds.framework.handlers.MessageHandler;
import com.dorvonia.gcwds.listener.ConnectionListener;
import com.dorvonia.gcwds.listener.ContactListener;
import com.dorvonia.gcwds.listener.GroupChatListener;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.sensor.WalkCounter;

/**
 * The manager for lipiantech perosonality
 * 
 *
 */
public class DorvoniaMananger {
	
	public static final String TAG = "DorvoniaMananger";
	
	/**
	 * Created lazily on the first getInstance call, so BaseApplication.getInstance() must already
	 * return the running application by then.
	 */
	private static DorvoniaMananger instance;
	
	private MessageHandler messageHandler;
	
	private ConnectionHandler connectionHandler;
	
	private GroupChatHandler groupChatHandler;
	
	private ContactsHandler contactsHandler;
	
	private ChatRoomHandler chatRoomHandler;
	
	/**
	 * All five handlers are built together here and never replaced for the life of the singleton.
	 */
	private DorvoniaMananger() {
		messageHandler = new MessageHandler(BaseApplication.getInstance());
		connectionHandler = new ConnectionHandler(BaseApplication.getInstance());
		groupChatHandler = new GroupChatHandler(BaseApplication.getInstance());
		contactsHandler = new ContactsHandler(BaseApplication.getInstance());
		chatRoomHandler = new ChatRoomHandler(BaseApplication.getInstance());
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot each build a manager with its own
	 * set of handlers.
	 */
	public static synchronized DorvoniaMananger getInstance() {
		if (instance == null) {
			instance = new DorvoniaMananger();
		}
		return instance;
	}
	
	/**
	 * The priority is the only key passed on to the handler, and removeMessageListener takes just
	 * that key back.
	 */
	public void addMessageListener(MessageListener listener, int priority) {
		messageHandler.append(priority, listener);
	}
	
	public void removeMessageListener(int priority) {
		messageHandler.remove(priority);
	}
	
	/**
	 * Command messages go through their own pair of handler methods, separate from the
	 * append/remove pair used for ordinary message listeners.
	 */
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
	 * Passing null is allowed because every callback branch below checks for null before
	 * forwarding.
	 */
	public void logout() {
		logout(null);
	}
	
	/**
	 * Local state is cleared only in the SDK's onSuccess. On error nothing is cleared and the
	 * callback is told of the error.
	 */
	public void logout(final EMCallBack callback) {
		// The wrapping callback runs the local clean-up itself, so a caller with no callback still
		// gets its state cleared on success.
		EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// The user's cached users are cleared while that user's database is still the open
				// one; then the databases are released and the current UserManager is dismissed.
				UserManager.getInstance().clearDatabase();
				
				// clean up local state after logout
				CurrentUser.logout();
				
				DBHelper.dismiss();
				UserManager.dismiss();
				
				// Global status and the walk counter are reset only after the databases and
				// UserManager have been released.
				GlobalStatus.reset();
				
				WalkCounter.getInstance().clear();
				
				// The caller hears of success only after every clean-up step above has run, so it
				// can rely on the local state already being cleared.
				if (callback != null) {
					callback.onSuccess();
				}
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				// Error and progress are forwarded unchanged; no local state is touched on these
				// paths.
				if (callback != null) {
					callback.onError(arg0, arg1);
				}
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				if (callback != null) {
					callback.onProgress(arg0, arg1);
				}
			}
		});
	}
	
	/**
	 * Reflects the SDK session only, not whether CurrentUser holds a logged-in user.
	 */
	public boolean isHXLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
}
