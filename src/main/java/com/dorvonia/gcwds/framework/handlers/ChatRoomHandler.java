/*
 * Fans chat-room events from the SDK out to app listeners held in a SparseArray keyed by id.
 * Construction registers one SDK listener. Each event is logged and then passed to the listeners
 * in ascending id order until one returns true, which stops delivery to the rest. A listener that
 * throws is logged and skipped, and delivery goes on to the next.
 */
package com.dorvonia.gcwds.framework.handlers;

import android.util.SparseArray;

import com.easemob.EMChatRoomChangeListener;
import com.easemob.chat.EMChatManager;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.sdk.ChatRoomListener;

public class ChatRoomHandler {
	/**
	 * SparseArray keeps its keys sorted, so the id doubles as a priority: id 1 hears an event
	 * before id 5.
	 */
	private SparseArray<ChatRoomListener> chatRoomListeners = new SparseArray<ChatRoomListener>();
	public static final String TAG = "ChatRoomHandler";
	
	public ChatRoomHandler(BaseApplication application) {
		// Every handler instance registers its own SDK listener here, and nothing in this class
		// unregisters it.
		init();
	}
	
	private void init() {
		EMChatManager.getInstance().addChatRoomChangeListener(new EMChatRoomChangeListener() {

			@Override
			public void onChatRoomDestroyed(String roomId, String roomName) {
				Console.d(TAG, "onChatRoomDestroyed " + roomId + "/" + roomName);
				for(int i = 0; i < chatRoomListeners.size(); i++) {
					ChatRoomListener listener = chatRoomListeners.get(chatRoomListeners.keyAt(i));
					
					try {
						// Returning true consumes the event; false passes it on to the next higher
						// id.
						if(listener.onChatRoomDestroyed(roomId, roomName))
							break;
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}

			@Override
			public void onMemberJoined(String roomId, String participant) {
				Console.d(TAG, "onMemberJoined " + roomId + "/" + participant);
				for(int i = 0; i < chatRoomListeners.size(); i++) {
					ChatRoomListener listener = chatRoomListeners.get(chatRoomListeners.keyAt(i));
					
					try {
						if(listener.onMemberJoined(roomId, participant))
							break;
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}

			@Override
			public void onMemberExited(String roomId, String roomName,
					String participant) {
				Console.d(TAG, "onMemberExited " + roomId + "/" + roomName + "/" + participant);
				for(int i = 0; i < chatRoomListeners.size(); i++) {
					ChatRoomListener listener = chatRoomListeners.get(chatRoomListeners.keyAt(i));
					
					try {
						if(listener.onMemberExited(roomId, roomName, participant))
							break;
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}

			@Override
			public void onMemberKicked(String roomId, String roomName,
					String participant) {
				Console.d(TAG, "onMemberKicked " + roomId + "/" + roomName + "/" + participant);
				for(int i = 0; i < chatRoomListeners.size(); i++) {
					ChatRoomListener listener = chatRoomListeners.get(chatRoomListeners.keyAt(i));
					
					try {
						if(listener.onMemberKicked(roomId, roomName, participant))
							break;
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}
		});
	}
	
	public void append(int id, ChatRoomListener listener) {
		// Putting an id that is already present replaces the listener stored there.
		chatRoomListeners.put(id, listener);
	}
	
	public void remove(int id) {
		// Removing an id that is not present does nothing.
		chatRoomListeners.remove(id);
	}
}
