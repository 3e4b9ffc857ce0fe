/*
 * Turns the chat SDK's broadcasts for new messages, acknowledgements, delivery acknowledgements
 * and command messages into calls on app listeners. The constructor registers four broadcast
 * receivers on the Application. Every receiver except the command one aborts the broadcast and
 * loads the sending user through UserManager before dispatching. New-message and acknowledgement
 * events go to one priority-keyed SparseArray and command messages to a second, each walked in
 * ascending key order until a listener returns true.
 */
package com.dorvonia.gcwds.framework.handlers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.LoadUserListener;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.manager.GroupManager;
import com.dorvonia.gcwds.manager.UserManager;

public class MessageHandler {
	public static final String TAG = "MessageHandler";

	/**
	 * Kept so init can register the receivers on it.
	 */
	private Application context;

	private SparseArray<MessageListener> messageListeners = new SparseArray<MessageListener>();
	/**
	 * Separate from messageListeners: command messages reach only these, and append and remove
	 * touch only the other map.
	 */
	private SparseArray<MessageListener> cmdListeners = new SparseArray<MessageListener>();

	public MessageHandler(Application app) {
		context = app;
		init();
	}

	private BroadcastReceiver onDeliveryAckMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborting an ordered broadcast stops receivers of lower priority from getting it;
			// this receiver registers at priority 5.
			abortBroadcast();
			final String msgid = intent.getStringExtra("msgid");
			final String from = intent.getStringExtra("from");

			UserManager.getInstance().loadUser(from, new LoadUserListener() {

				@Override
				public void onSuccess(User user) {
					for (int i = 0; i < messageListeners.size(); i++) {
						MessageListener listener = messageListeners.get(messageListeners
								.keyAt(i));
						try {
							if (listener.onDeliveryAckMessage(msgid, from)) {
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFail(String id) {
					// A failed user load still dispatches; the user argument is not used by the
					// loop.
					onSuccess(null);
				}
			});
		}
	};

	private BroadcastReceiver onAckMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acknowledgement broadcasts are consumed here as well, and dispatch goes to the same
			// listeners as new messages through onAckMessage.
			abortBroadcast();
			final String msgid = intent.getStringExtra("msgid");
			final String from = intent.getStringExtra("from");

			UserManager.getInstance().loadUser(from, new LoadUserListener() {

				@Override
				public void onSuccess(User user) {
					for (int i = 0; i < messageListeners.size(); i++) {
						MessageListener listener = messageListeners.get(messageListeners
								.keyAt(i));
						try {
							if (listener.onAckMessage(msgid, from)) {
								break;
							}
						} catch (Exception e) {
							Console.printStackTrace(e);
						}
					}
				}

				@Override
				public void onFail(String id) {
					onSuccess(null);
				}
			});
		}
	};

	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {
			Console.d(TAG, "received command message.");
			String id = intent.getStringExtra("msgid");
			Console.d(TAG, "command message id is " + id);
			String userId = intent.getStringExtra("from");
			Console.d(TAG, "command message from " + userId);
			// The command message comes from the intent's parcelable extra rather than a lookup by
			// id, and this receiver does not abort the broadcast.
			EMMessage message = intent.getParcelableExtra("message");
			Console.d(TAG, "message is " + message);

			for (int i = 0; i < cmdListeners.size(); i++) {
				MessageListener listener = cmdListeners.get(cmdListeners.keyAt(i));
				// Null entries are skipped here, unlike the acknowledgement loops.
				if (listener != null) {
					try {
						if (listener.onNewMessage(id, userId, message)) {
							break;
						}
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}
		}
	};

	private void init() {
		DorvoniaMessageBroadcastReceiver msgReceiver = new DorvoniaMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// Priority orders this receiver among others for the same ordered broadcast; higher values
		// receive first.
		intentFilter.setPriority(3);
		context.registerReceiver(msgReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		context.registerReceiver(onAckMessage, ackMessageIntentFilter);

		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getDeliveryAckMessageBroadcastAction());
		deliveryAckMessageIntentFilter.setPriority(5);
		context.registerReceiver(onDeliveryAckMessage, deliveryAckMessageIntentFilter);

		IntentFilter cmdIntentFilter = new IntentFilter(
		EMChatManager.getInstance().getCmdMessageBroadcastAction());
		// No priority is set on the command filter, so it keeps the IntentFilter default of 0.
		context.registerReceiver(cmdMessageReceiver, cmdIntentFilter);
	}

	public void append(int priority, MessageListener listener) {
		messageListeners.put(priority, listener);
	}

	public void remove(int priority) {
		messageListeners.remove(priority);
	}

	public void appendCmdMessageListener(int priority,
			MessageListener listener) {
		cmdListeners.put(priority, listener);
	}

	public void removeCmdMessageListener(int priority) {
		cmdListeners.remove(priority);
	}

	class DorvoniaMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Consuming the new-message broadcast keeps it from lower-priority receivers.
			abortBroadcast();
			final String id = intent.getStringExtra("msgid");
			Console.d(TAG, "receive message, id is " + id);
			final String userId = intent.getStringExtra("from");
			Console.d(TAG, "receive message, from " + userId);
			// The message is fetched from EMChatManager by id; when that returns null, no listener
			// is called.
			final EMMessage message = EMChatManager.getInstance().getMessage(
					id);
			Console.d(TAG, "message is " + message);

			if (message != null) {
				if ("528".equals(userId)) {
				} else if ("530".equals(userId)) {
				} else if ("578".equals(userId)) {
				} else if ("4".equals(userId)) {
				}

				try {
					// For group chats the recipient passed to loadGroup is the group, so it is
					// loaded first; any exception is logged and the message still goes on to
					// dispatch.
					if (EMMessage.ChatType.GroupChat == message.getChatType()) {
						GroupManager.getInstance()
								.loadGroup(message.getTo(), null);
					}
				} catch (Exception e) {
				Console.printStackTrace(e);
				}
				// Dispatch waits on loadUser; both success and failure end in the same listener
				// loop.
				UserManager.getInstance().loadUser(userId,
						new LoadUserListener() {

							@Override
							public void onSuccess(User user) {
								for (int i = 0; i < messageListeners.size(); i++) {
									MessageListener listener = messageListeners.get(messageListeners
											.keyAt(i));
									if(listener != null){
										try {
											if (listener.onNewMessage(id, userId, message)) {
												break;
											}
										} catch (Exception e) {
											Console.printStackTrace(e);
										}
									}
								}
							}

							@Override
							public void onFail(String id) {
								Console.d(TAG, "load user failed.");
								onSuccess(null);
							}
				});
			}
		}
	}

}
