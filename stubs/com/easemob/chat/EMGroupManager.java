/*
 * Stand-in for the Easemob chat SDK's EMGroupManager (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob: the account's groups, kept in its db on the device and changed through the chat
 * relay (paths /chat/groups...). Group events from the relay reach the GroupChangeListeners on the
 * client's background thread.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();
	private ChatDb db;

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(GroupChangeListener l) {
		listeners.add(l);
	}

	/** The groups kept on the device. */
	public List<EMGroup> getAllGroups() {
		synchronized (groups) {
			return new ArrayList<EMGroup>(groups.values());
		}
	}

	public EMGroup getGroup(String g) {
		synchronized (groups) {
			return g == null ? null : groups.get(g);
		}
	}

	/** Fetches the account's groups from the relay and keeps them on the device instead of the old list. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		JSONArray array = relay("/chat/groups", null).optJSONArray("groups");
		List<EMGroup> list = new ArrayList<EMGroup>();
		synchronized (groups) {
			List<String> gone = new ArrayList<String>(groups.keySet());
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					list.add(keep(json));
					gone.remove(json.optString("id"));
				}
			}
			for (String id : gone) {
				drop(id);
			}
		}
		return list;
	}

	/** Fetches one group; the copy on the device is updated when this account is in it. */
	public EMGroup getGroupFromServer(String g) throws EaseMobException {
		JSONObject json = relay(groupPath(g), null);
		return isMember(json) ? keep(json) : new EMGroup(json);
	}

	/** Creates a group owned by this account with the given members (invites may be allowed to members). */
	public EMGroup createPrivateGroup(String name, String desc, String[] members, boolean allowInvites, int maxUsers)
			throws EaseMobException {
		try {
			JSONObject body = new JSONObject().put("name", name).put("desc", desc)
					.put("members", new JSONArray(Arrays.asList(members))).put("allowInvites", allowInvites)
					.put("maxUsers", maxUsers);
			return keep(relay("/chat/groups", body));
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	/** The owner adds members; they hear onInvitationReceived. */
	public void addUsersToGroup(String g, String[] u) throws EaseMobException {
		keep(relay(groupPath(g) + "/members/add", members(u, null)));
	}

	/** Adds members by invitation (owner, or any member when the group allows invites). */
	public void inviteUser(String g, String[] u, String reason) throws EaseMobException {
		JSONObject json = relay(groupPath(g) + "/invite", members(u, reason));
		if (isMember(json)) {
			keep(json);
		}
	}

	public void removeUserFromGroup(String g, String u) throws EaseMobException {
		keep(relay(groupPath(g) + "/members/remove", body("member", u)));
	}

	public void changeGroupName(String g, String n) throws EaseMobException {
		keep(relay(groupPath(g) + "/name", body("name", n)));
	}

	public void blockGroupMessage(String g) throws EaseMobException {
		keep(relay(groupPath(g) + "/block", new JSONObject()));
	}

	public void unblockGroupMessage(String g) throws EaseMobException {
		keep(relay(groupPath(g) + "/unblock", new JSONObject()));
	}

	/** Leaves the group (not for its owner). */
	public void exitFromGroup(String g) throws EaseMobException {
		relay(groupPath(g) + "/leave", new JSONObject());
		left(g);
	}

	/** The owner dissolves the group; the other members hear onGroupDestroy. */
	public void exitAndDeleteGroup(String g) throws EaseMobException {
		relay(groupPath(g) + "/dissolve", new JSONObject());
		left(g);
	}

	/** Asks the owner of a members-only group to let this account in. */
	public void applyJoinToGroup(String g, String reason) throws EaseMobException {
		relay(groupPath(g) + "/apply", body("reason", reason));
	}

	/** Joins a group that is not members-only. */
	public void joinGroup(String g) throws EaseMobException {
		keep(relay(groupPath(g) + "/join", new JSONObject()));
	}

	/** The owner lets an applicant in; the applicant hears onApplicationAccept. */
	public void acceptApplication(String u, String g) throws EaseMobException {
		keep(relay(groupPath(g) + "/accept", body("user", u)));
	}

	void clearListeners() {
		listeners.clear();
	}

	/** Loads the groups kept in the account's db (at login); null forgets them (at logout). */
	void open(ChatDb db) {
		synchronized (groups) {
			this.db = db;
			groups.clear();
			if (db != null) {
				for (JSONObject json : db.loadGroups()) {
					EMGroup group = new EMGroup(json);
					groups.put(group.getGroupId(), group);
				}
			}
		}
	}

	/** One group event from the relay (see ChatRelay). */
	void onEvent(String type, JSONObject e) {
		JSONObject json = e.optJSONObject("group");
		if ("group_invited".equals(type) && json != null) {
			EMGroup group = keep(json);
			for (GroupChangeListener l : listeners) {
				l.onInvitationReceived(group.getGroupId(), group.getGroupName(), e.optString("inviter"), text(e, "reason"));
			}
		} else if ("group_invitation_accepted".equals(type) && json != null) {
			EMGroup group = keep(json);
			for (GroupChangeListener l : listeners) {
				l.onInvitationAccpted(group.getGroupId(), e.optString("invitee"), text(e, "reason"));
			}
		} else if ("group_changed".equals(type) && json != null) {
			keep(json);
		} else if ("group_application".equals(type)) {
			for (GroupChangeListener l : listeners) {
				l.onApplicationReceived(e.optString("groupId"), e.optString("groupName"), e.optString("applicant"), text(e, "reason"));
			}
		} else if ("group_application_accepted".equals(type) && json != null) {
			EMGroup group = keep(json);
			for (GroupChangeListener l : listeners) {
				l.onApplicationAccept(group.getGroupId(), group.getGroupName(), e.optString("accepter"));
			}
		} else if ("group_user_removed".equals(type) || "group_destroyed".equals(type)) {
			// listeners still find the group on the device; it goes afterwards
			String id = e.optString("groupId");
			String name = e.optString("groupName");
			for (GroupChangeListener l : listeners) {
				if ("group_user_removed".equals(type)) {
					l.onUserRemoved(id, name);
				} else {
					l.onGroupDestroy(id, name);
				}
			}
			left(id);
		}
	}

	/** Updates (or adds) the device's copy of a group from relay JSON. */
	private EMGroup keep(JSONObject json) {
		synchronized (groups) {
			String id = json.optString("id");
			EMGroup group = groups.get(id);
			if (group == null) {
				group = new EMGroup(json);
				groups.put(id, group);
			} else {
				group.update(json);
			}
			if (db != null) {
				db.saveGroup(id, group.toJson());
			}
			return group;
		}
	}

	private void drop(String id) {
		synchronized (groups) {
			groups.remove(id);
			if (db != null) {
				db.deleteGroup(id);
			}
		}
	}

	/** This account is out of the group: forget it, and its conversation if the options say so. */
	private void left(String id) {
		drop(id);
		EMChatManager cm = EMChatManager.getInstance();
		if (cm.getChatOptions().deleteMessagesAsExitGroup) {
			cm.deleteConversation(id, true);
		}
	}

	private static boolean isMember(JSONObject json) {
		JSONArray members = json.optJSONArray("members");
		String me = EMChatManager.getInstance().getCurrentUser();
		for (int i = 0; members != null && i < members.length(); i++) {
			if (members.optString(i).equals(me)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject relay(String path, JSONObject body) throws EaseMobException {
		return EMChatManager.getInstance().relay(path, body);
	}

	private static String groupPath(String g) throws EaseMobException {
		try {
			return "/chat/groups/" + URLEncoder.encode(g, "UTF-8");
		} catch (Exception e) {
			throw new EaseMobException("bad group id " + g);
		}
	}

	private static JSONObject members(String[] u, String reason) throws EaseMobException {
		try {
			JSONObject body = new JSONObject().put("members", new JSONArray(Arrays.asList(u)));
			if (reason != null) {
				body.put("reason", reason);
			}
			return body;
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	private static JSONObject body(String key, String value) throws EaseMobException {
		try {
			return new JSONObject().put(key, value);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	private static String text(JSONObject e, String key) {
		return e.isNull(key) ? null : e.optString(key);
	}
}
