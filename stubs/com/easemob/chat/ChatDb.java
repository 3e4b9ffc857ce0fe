/*
 * Part of the stand-in for the Easemob chat SDK (stubs/com/easemob): what the chat client keeps on the
 * device, one SQLite db per logged-in account ("easemob_chat_<account>.db" in the app's databases dir):
 * messages (as EMMessage JSON, with the conversation they belong to), conversations (group or not,
 * unread count), the account's groups (as the relay's group JSON) and small values (the blacklist).
 */
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatDb extends SQLiteOpenHelper {
	ChatDb(Context context, String user) {
		super(context, fileName(user), null, 1);
	}

	private static String fileName(String user) {
		try {
			return "easemob_chat_" + URLEncoder.encode(user, "UTF-8") + ".db";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE messages (seq INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT UNIQUE NOT NULL,"
				+ " conversation TEXT NOT NULL, msg_time INTEGER NOT NULL, json TEXT NOT NULL)");
		db.execSQL("CREATE INDEX messages_conversation ON messages (conversation, msg_time, seq)");
		db.execSQL("CREATE TABLE conversations (name TEXT PRIMARY KEY, is_group INTEGER NOT NULL, unread INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE groups (group_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
		db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Inserts the message into the conversation, or rewrites it when stored already. Returns true when new. */
	synchronized boolean saveMessage(String conversation, boolean isGroup, EMMessage m) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("json", m.toJson(true).toString());
		v.put("msg_time", m.getMsgTime());
		boolean isNew = db.update("messages", v, "msg_id = ?", new String[] {m.getMsgId()}) == 0;
		if (isNew) {
			v.put("msg_id", m.getMsgId());
			v.put("conversation", conversation);
			db.insertOrThrow("messages", null, v);
		}
		ContentValues c = new ContentValues();
		c.put("name", conversation);
		c.put("is_group", isGroup ? 1 : 0);
		c.put("unread", 0);
		db.insertWithOnConflict("conversations", null, c, SQLiteDatabase.CONFLICT_IGNORE);
		if (isGroup) {
			ContentValues g = new ContentValues();
			g.put("is_group", 1);
			db.update("conversations", g, "name = ?", new String[] {conversation});
		}
		return isNew;
	}

	/** Rewrites a stored message; false when it is not stored. */
	synchronized boolean updateMessage(EMMessage m) {
		ContentValues v = new ContentValues();
		v.put("json", m.toJson(true).toString());
		return getWritableDatabase().update("messages", v, "msg_id = ?", new String[] {m.getMsgId()}) > 0;
	}

	synchronized boolean hasMessage(String msgId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM messages WHERE msg_id = ?", new String[] {msgId});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** The stored JSON of a message, or null. */
	synchronized JSONObject findMessage(String msgId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM messages WHERE msg_id = ?", new String[] {msgId});
		try {
			return c.moveToFirst() ? json(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}

	synchronized void deleteMessage(String msgId) {
		getWritableDatabase().delete("messages", "msg_id = ?", new String[] {msgId});
	}

	synchronized int countMessages(String conversation) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE conversation = ?", new String[] {conversation});
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Up to count messages of the conversation, oldest first, that come before the message beforeId
	 * (by time, then by arrival); beforeId null gives the newest ones.
	 */
	synchronized List<JSONObject> loadMessages(String conversation, String beforeId, int count) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c;
		if (beforeId == null) {
			c = db.rawQuery("SELECT json FROM messages WHERE conversation = ? ORDER BY msg_time DESC, seq DESC LIMIT ?",
					new String[] {conversation, String.valueOf(count)});
		} else {
			c = db.rawQuery("SELECT m.json FROM messages m, messages a WHERE a.msg_id = ? AND m.conversation = ?"
					+ " AND (m.msg_time < a.msg_time OR (m.msg_time = a.msg_time AND m.seq < a.seq))"
					+ " ORDER BY m.msg_time DESC, m.seq DESC LIMIT ?",
					new String[] {beforeId, conversation, String.valueOf(count)});
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			while (c.moveToNext()) {
				JSONObject j = json(c.getString(0));
				if (j != null) {
					list.add(0, j);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Every conversation: name -> {is_group, unread}. */
	synchronized Map<String, int[]> loadConversations() {
		Map<String, int[]> map = new LinkedHashMap<String, int[]>();
		Cursor c = getReadableDatabase().rawQuery("SELECT name, is_group, unread FROM conversations", null);
		try {
			while (c.moveToNext()) {
				map.put(c.getString(0), new int[] {c.getInt(1), c.getInt(2)});
			}
		} finally {
			c.close();
		}
		return map;
	}

	synchronized void setUnread(String conversation, boolean isGroup, int unread) {
		ContentValues c = new ContentValues();
		c.put("name", conversation);
		c.put("is_group", isGroup ? 1 : 0);
		c.put("unread", unread);
		getWritableDatabase().insertWithOnConflict("conversations", null, c, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Removes the conversation's messages; with forget also the conversation itself. */
	synchronized void clearConversation(String conversation, boolean forget) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("messages", "conversation = ?", new String[] {conversation});
		if (forget) {
			db.delete("conversations", "name = ?", new String[] {conversation});
		} else {
			ContentValues c = new ContentValues();
			c.put("unread", 0);
			db.update("conversations", c, "name = ?", new String[] {conversation});
		}
	}

	synchronized List<JSONObject> loadGroups() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM groups", null);
		try {
			while (c.moveToNext()) {
				JSONObject j = json(c.getString(0));
				if (j != null) {
					list.add(j);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	synchronized void saveGroup(String groupId, JSONObject json) {
		ContentValues v = new ContentValues();
		v.put("group_id", groupId);
		v.put("json", json.toString());
		getWritableDatabase().insertWithOnConflict("groups", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	synchronized void deleteGroup(String groupId) {
		getWritableDatabase().delete("groups", "group_id = ?", new String[] {groupId});
	}

	synchronized String get(String key) {
		Cursor c = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k = ?", new String[] {key});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	synchronized void put(String key, String value) {
		ContentValues v = new ContentValues();
		v.put("k", key);
		v.put("v", value);
		getWritableDatabase().insertWithOnConflict("kv", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}
}
