/*
 * Relays group change events from the chat SDK to app listeners held by priority in a SparseArray.
 * An inner GroupChangeListener registered on EMGroupManager first makes sure the group is known
 * locally, fetching the group list from the server when it is not. It drops the event if the group
 * still cannot be found. Listeners are then offered the event in ascending key order until one
 * returns true, with exceptions logged and skipped.
 */
package com.dorvonia.gcwds.framework.handlers;

import android.app.Application;
import android.util.SparseArray;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupChangeListener;
import com.easemob.exceptions.EaseMobException;
import com.dorvonia.gcwds.listener.GroupChatListener;

import java.util.List;

public class GroupChatHandler {

	/**
	 * Maps priority to listener; appending to an existing key replaces its listener.
	 */
	private SparseArray<GroupChatListener> groupChatListener = new SparseArray<GroupChatListener>();


	public GroupChatHandler(Application app) {
		init();
	}

	private void init() {
		EMGroupManager.getInstance().addGroupChangeListener(
				new MyGroupChangeListener());
	}

	public void append(int priority, GroupChatListener listener) {
		groupChatListener.put(priority, listener);
	}


	public void remove(int priority){
		groupChatListener.remove(priority);
	}

	class MyGroupChangeListener implements GroupChangeListener {

		// Looks the group up locally; if it is missing, refreshes from the server once and looks again.
		private boolean loadGroup(String groupId) {
			// Trace: the first pass scans getAllGroups, and a match breaks out at once. With no
			// match, loaded is set and getGroupsFromServer runs. The second pass then scans again
			// and breaks on loaded whatever it finds, so at most one server fetch happens per
			// call.
			boolean hasGroup = false;
			boolean loaded = false;
			while (true) {
				if (!hasGroup) {
					List<EMGroup> groups = EMGroupManager.getInstance()
							.getAllGroups();
					for (EMGroup group : groups) {
						if (group.getGroupId().equals(groupId)) {
							hasGroup = true;
							break;
						}
					}
					// Checked before the fetch branch so the loop ends after the scan that follows
					// a fetch, even when the fetch threw.
					if (loaded) {
						break;
					}
					if (!hasGroup) {
						loaded = true;
						try {
							EMGroupManager.getInstance().getGroupsFromServer();
						} catch (EaseMobException e) {
							// A failed fetch is only logged; the loop still rescans the local list
							// and the method returns false if the group is absent.
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
			}
			return hasGroup;
		}

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			// Events for groups that cannot be found even after a refresh reach no listener.
			if (loadGroup(groupId)) {
				for (int i = 0; i < groupChatListener.size(); i++) {
					GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
					try{
						if(listener.onInvitationReceived(groupId, groupName, inviter, reason)){
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {
			if(loadGroup(groupId)){
				for (int i = 0; i < groupChatListener.size(); i++) {
					GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
					try{
						if(listener.onInvitationAccpted(groupId, inviter, reason)){
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {
			if(loadGroup(groupId)){
				for (int i = 0; i < groupChatListener.size(); i++) {
					GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
					try{
						if(listener.onInvitationDeclined(groupId, invitee, reason)){
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			if(loadGroup(groupId)){
				for (int i = 0; i < groupChatListener.size(); i++) {
					GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
					try{
						if(listener.onUserRemoved(groupId, groupName)){
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// Destruction skips the loadGroup check, so listeners hear of it whether or not the
			// group is still in the local list.
			for (int i = 0; i < groupChatListener.size(); i++) {
				GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
				try{
					if(listener.onGroupDestroy(groupId, groupName)){
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
			// Join requests use the same lookup gate as invitations before dispatch.
			if(loadGroup(groupId)){
				for (int i = 0; i < groupChatListener.size(); i++) {
					GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
					try{
						if(listener.onApplicationReceived(groupId, groupName, applyer, reason)){
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			if(loadGroup(groupId)){
				for (int i = 0; i < groupChatListener.size(); i++) {
					GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
					try{
						if(listener.onApplicationAccept(groupId, groupName, accepter)){
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
			// Declined applications also need the group to be found; a true return stops
			// higher-key listeners from seeing the event.
			if(loadGroup(groupId)){
				for (int i = 0; i < groupChatListener.size(); i++) {
					GroupChatListener listener = groupChatListener.get(groupChatListener.keyAt(i));
					try{
						if(listener.onApplicationDeclined(groupId, groupName, decliner, reason)){
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

	}

}
