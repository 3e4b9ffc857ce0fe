/*
 * Stand-in for the Easemob chat SDK's EMConversation (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob: the messages with one user or in one group. The newest messages are in memory
 * (getAllMessages, getMsgCount); all of them are in the account's db on the device (getAllMsgCount,
 * loadMore...FromDB), so they outlive restarts.
 */
package com.easemob.chat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String name;
	private volatile EMConversationType type;
	/** The account's db; null when nobody is logged in (then the conversation lives in memory only). */
	private final ChatDb db;
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();
	private int unread;

	EMConversation(String name, boolean isGroup, ChatDb db, int unread) {
		this.name = name;
		this.type = isGroup ? EMConversationType.GroupChat : EMConversationType.Chat;
		this.db = db;
		this.unread = unread;
	}

	public String getUserName() {
		return name;
	}

	public EMConversationType getType() {
		return type;
	}

	public boolean isGroup() {
		return type == EMConversationType.GroupChat;
	}

	/** The messages in memory, oldest first (the list itself: loading more adds to its front). */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	/** All messages kept on the device. */
	public int getAllMsgCount() {
		return db == null ? messages.size() : db.countMessages(name);
	}

	public EMMessage getMessage(int i) {
		return messages.get(i);
	}

	public EMMessage getLastMessage() {
		if (!messages.isEmpty()) {
			return messages.get(messages.size() - 1);
		}
		if (db != null) {
			List<EMMessage> last = intern(db.loadMessages(name, null, 1));
			if (!last.isEmpty()) {
				return last.get(0);
			}
		}
		return null;
	}

	/** The message with this id, from memory or the db, or null. */
	public EMMessage loadMessage(String id) {
		return EMChatManager.getInstance().getMessage(id);
	}

	/** Adds the message (or rewrites it when present) and keeps it; a new received one counts as unread. */
	public void addMessage(EMMessage m) {
		boolean isNew;
		synchronized (this) {
			if (m.getChatType() != EMMessage.ChatType.Chat) {
				type = EMConversationType.GroupChat;
			}
			boolean inMemory = messages.contains(m) || containsId(m.getMsgId());
			isNew = !inMemory;
			if (db != null) {
				isNew = db.saveMessage(name, isGroup(), m);
			}
			if (!inMemory) {
				messages.add(m);
			}
			if (isNew && m.direct == EMMessage.Direct.RECEIVE) {
				unread++;
				if (db != null) {
					db.setUnread(name, isGroup(), unread);
				}
			}
		}
		EMChatManager.getInstance().remember(m);
	}

	/** Loads up to pageSize older messages than startMsgId (null: than the oldest in memory) into memory and returns them. */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		List<EMMessage> older = new ArrayList<EMMessage>();
		if (db == null) {
			return older;
		}
		synchronized (this) {
			String anchor = startMsgId;
			if (anchor == null && !messages.isEmpty()) {
				anchor = messages.get(0).getMsgId();
			}
			for (EMMessage m : intern(db.loadMessages(name, anchor, pageSize))) {
				if (!containsId(m.getMsgId())) {
					older.add(m);
				}
			}
			messages.addAll(0, older);
		}
		return older;
	}

	/** The same for a group conversation. */
	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
		if (db != null) {
			db.setUnread(name, isGroup(), 0);
		}
	}

	/** The same as resetUnreadMsgCount. */
	public void resetUnsetMsgCount() {
		resetUnreadMsgCount();
	}

	public void removeMessage(String id) {
		synchronized (this) {
			for (EMMessage m : messages) {
				if (m.getMsgId().equals(id)) {
					messages.remove(m);
				}
			}
			if (db != null) {
				db.deleteMessage(id);
			}
		}
		EMChatManager.getInstance().forget(id);
	}

	/** Fills memory with the newest count messages (at login). */
	synchronized void loadNewest(int count) {
		if (db != null && messages.isEmpty()) {
			messages.addAll(intern(db.loadMessages(name, null, Math.max(count, 1))));
		}
	}

	/** Drops every message; with forget the conversation goes from the db as well. */
	synchronized void clear(boolean forget) {
		for (EMMessage m : messages) {
			EMChatManager.getInstance().forget(m.getMsgId());
		}
		messages.clear();
		unread = 0;
		if (db != null) {
			db.clearConversation(name, forget);
		}
	}

	private boolean containsId(String id) {
		for (EMMessage m : messages) {
			if (m.getMsgId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static List<EMMessage> intern(List<JSONObject> stored) {
		List<EMMessage> list = new ArrayList<EMMessage>();
		for (JSONObject j : stored) {
			EMMessage m = EMChatManager.getInstance().intern(j);
			if (m != null) {
				list.add(m);
			}
		}
		return list;
	}
}
