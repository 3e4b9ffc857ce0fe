/*
 * Posts a system notification when a contact invites the local user, accepts a request or refuses
 * one. Each notification carries the app's own launch intent, with extras naming ProfileActivity
 * and the contact's id. Events for users that UserLogic cannot find produce no notification, and
 * added or deleted events are ignored. Every handler returns false.
 */
package com.dorvonia.gcwds.listener.impl.bootstrap;

import android.content.Intent;

import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.listener.sdk.ContactListener;
import com.dorvonia.gcwds.logic.NotificationLogic;
import com.dorvonia.gcwds.logic.UserLogic;

import java.util.List;

/**
 * 通讯录通知
 */
public class ContactNotificationListener implements ContactListener {

	@Override
	public boolean onContactAdded(List<String> usernameList) {
		return false;
	}

	@Override
	public boolean onContactDeleted(List<String> usernameList) {
		return false;
	}

	@Override
	public boolean onContactInvited(String username, String reason) {
		// 发出通知
		final User account = UserLogic.getInstance().getUser(username);
		if (account != null) {
			// Builds the app's own launch intent; the bundle_jump and user_id extras carry the
			// target screen name and the contact's id.
			Intent msgIntent = DorvoniaApplication.getInstance().getPackageManager().getLaunchIntentForPackage(DorvoniaApplication.getInstance().getApplicationInfo().packageName);
			msgIntent.putExtra("bundle_jump", "ProfileActivity");
			msgIntent.putExtra("user_id", username);
			// The username goes in as the first argument, and getNextNotificationNum supplies a
			// fresh number on each call. The display name is the title, and the invite reason is
			// passed as the last argument.
			NotificationLogic.getInstance().showNotification(username, msgIntent, NotificationLogic.getInstance().getNextNotificationNum(), account.getDisplayName(), account.getDisplayName() + "请求加你为好友", reason);
		}
		
		return false;
	}

	@Override
	public boolean onContactAgreed(String username) {
		final User account = UserLogic.getInstance().getUser(username);
		if (account != null) {
			Intent msgIntent = DorvoniaApplication.getInstance().getPackageManager().getLaunchIntentForPackage(DorvoniaApplication.getInstance().getApplicationInfo().packageName);
			msgIntent.putExtra("bundle_jump", "ProfileActivity");
			msgIntent.putExtra("user_id", username);
			// Built the same way as the invite notification, except that fixed acceptance text
			// takes the place of a reason.
			NotificationLogic.getInstance().showNotification(username, msgIntent, NotificationLogic.getInstance().getNextNotificationNum(), account.getDisplayName(), account.getDisplayName() + "同意了你的好友请求", "同意了你的好友请求");
		}
		
		return false;
	}

	@Override
	public boolean onContactRefused(String username) {
		final User account = UserLogic.getInstance().getUser(username);
		if (account != null) {
			Intent msgIntent = DorvoniaApplication.getInstance().getPackageManager().getLaunchIntentForPackage(DorvoniaApplication.getInstance().getApplicationInfo().packageName);
			msgIntent.putExtra("bundle_jump", "ProfileActivity");
			msgIntent.putExtra("user_id", username);
			// Built the same way as the acceptance notification, with fixed refusal text instead.
			NotificationLogic.getInstance().showNotification(username, msgIntent, NotificationLogic.getInstance().getNextNotificationNum(), account.getDisplayName(), account.getDisplayName() + "拒绝了你的好友请求", "拒绝了你的好友请求");
		}
		
		return false;
	}

}
