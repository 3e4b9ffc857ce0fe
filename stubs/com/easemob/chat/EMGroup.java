/*
 * Stand-in for the Easemob chat SDK's EMGroup (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob: the client's copy of one of the relay's groups. Relay JSON: {"id", "name", "desc",
 * "owner", "members": [...], "maxUsers", "allowInvites", "membersOnly", "blocked" (for this account)}.
 */
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroup {
	private final String groupId;
	private volatile String groupName;
	private volatile String description;
	private volatile String owner;
	private final List<String> members = new CopyOnWriteArrayList<String>();
	private volatile int maxUsers;
	private volatile boolean allowInvites;
	private volatile boolean membersOnly;
	private volatile boolean msgBlocked;

	EMGroup(JSONObject json) {
		groupId = json.optString("id");
		update(json);
	}

	/** Takes over the relay's current state of the group. */
	void update(JSONObject json) {
		groupName = json.optString("name", "");
		description = json.optString("desc", "");
		owner = json.optString("owner", "");
		maxUsers = json.optInt("maxUsers", 200);
		allowInvites = json.optBoolean("allowInvites", false);
		membersOnly = json.optBoolean("membersOnly", true);
		msgBlocked = json.optBoolean("blocked", false);
		List<String> list = new ArrayList<String>();
		JSONArray array = json.optJSONArray("members");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		synchronized (members) {
			members.clear();
			members.addAll(list);
		}
	}

	JSONObject toJson() {
		try {
			return new JSONObject().put("id", groupId).put("name", groupName).put("desc", description)
					.put("owner", owner).put("members", new JSONArray(members)).put("maxUsers", maxUsers)
					.put("allowInvites", allowInvites).put("membersOnly", membersOnly).put("blocked", msgBlocked);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public String getId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return members;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public boolean isMembersOnly() {
		return membersOnly;
	}

	/** Whether this account has blocked the group's messages. */
	public boolean isMsgBlocked() {
		return msgBlocked;
	}

	public boolean getMsgBlocked() {
		return msgBlocked;
	}

	/** Changes this copy only (the relay is changed through EMGroupManager). */
	public void setMsgBlocked(boolean b) {
		msgBlocked = b;
	}

	/** Changes this copy only (the relay is changed through EMGroupManager). */
	public void removeMember(String s) {
		members.remove(s);
	}

	void setGroupName(String name) {
		groupName = name;
	}

	@Override
	public String toString() {
		return "EMGroup " + groupId + " " + groupName;
	}
}
