/*
 * Stand-in for the Easemob chat SDK's EMContactManager (com.easemob.chat), part of the small chat client
 * in stubs/com/easemob: friend invitations, contacts and the blacklist through the chat relay (paths
 * /chat/contacts... and /chat/blacklist...). The blacklist is also kept in the account's db, so
 * getBlackListUsernames answers without the network. Contact events reach the listener on the
 * client's background thread.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private final List<String> blacklist = new CopyOnWriteArrayList<String>();
	private volatile EMContactListener listener;
	private ChatDb db;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener l) {
		listener = l;
	}

	/** Sends a friend invitation with a reason. */
	public void addContact(String u, String reason) throws EaseMobException {
		try {
			relay("/chat/contacts/invite", new JSONObject().put("user", u).put("reason", reason));
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	/** Ends the friendship on both sides; the other side hears onContactDeleted. */
	public void deleteContact(String u) throws EaseMobException {
		relay("/chat/contacts/delete", user(u));
	}

	/** The account's contacts, from the relay. */
	public List<String> getContactUserNames() throws EaseMobException {
		return strings(relay("/chat/contacts", null).optJSONArray("contacts"));
	}

	/** Blocks the user's messages to this account; both also stops this account's messages to the user. */
	public void addUserToBlackList(String u, boolean both) throws EaseMobException {
		try {
			relay("/chat/blacklist/add", new JSONObject().put("user", u).put("both", both));
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
		if (!blacklist.contains(u)) {
			blacklist.add(u);
		}
		saveBlacklist();
	}

	public void deleteUserFromBlackList(String u) throws EaseMobException {
		relay("/chat/blacklist/remove", user(u));
		blacklist.remove(u);
		saveBlacklist();
	}

	/** The blacklist as kept on the device (refreshed from the relay at each connect). */
	public List<String> getBlackListUsernames() {
		return new ArrayList<String>(blacklist);
	}

	/** Loads the blacklist kept in the account's db (at login); null forgets it (at logout). */
	synchronized void open(ChatDb db) {
		this.db = db;
		blacklist.clear();
		if (db != null) {
			try {
				String saved = db.get("blacklist");
				if (saved != null) {
					blacklist.addAll(strings(new JSONArray(saved)));
				}
			} catch (JSONException ignored) {
			}
		}
	}

	/** Takes the relay's blacklist. */
	void refreshBlacklist() throws EaseMobException {
		List<String> fresh = strings(relay("/chat/blacklist", null).optJSONArray("users"));
		synchronized (this) {
			blacklist.clear();
			blacklist.addAll(fresh);
		}
		saveBlacklist();
	}

	/** One contact event from the relay (see ChatRelay). */
	void onEvent(String type, JSONObject e) {
		EMContactListener l = listener;
		if ("contact_invited".equals(type)) {
			String from = e.optString("from");
			if (EMChatManager.getInstance().getChatOptions().acceptInvitationAlways) {
				try {
					EMChatManager.getInstance().acceptInvitation(from);
				} catch (EaseMobException ex) {
					EMChatManager.log("accepting " + from + " failed: " + ex.getMessage());
				}
			} else if (l != null) {
				l.onContactInvited(from, e.isNull("reason") ? null : e.optString("reason"));
			}
		} else if (l == null) {
			return;
		} else if ("contact_agreed".equals(type)) {
			l.onContactAgreed(e.optString("from"));
		} else if ("contact_refused".equals(type)) {
			l.onContactRefused(e.optString("from"));
		} else if ("contact_added".equals(type)) {
			l.onContactAdded(strings(e.optJSONArray("users")));
		} else if ("contact_deleted".equals(type)) {
			l.onContactDeleted(strings(e.optJSONArray("users")));
		}
	}

	private synchronized void saveBlacklist() {
		if (db != null) {
			db.put("blacklist", new JSONArray(blacklist).toString());
		}
	}

	private static JSONObject relay(String path, JSONObject body) throws EaseMobException {
		return EMChatManager.getInstance().relay(path, body);
	}

	private static JSONObject user(String u) throws EaseMobException {
		try {
			return new JSONObject().put("user", u);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
