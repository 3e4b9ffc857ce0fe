/*
 * Keeps local contact records and invite-message rows in step with contact events. Added, deleted
 * and agreed users are saved through UserLogic with a relation code, and their invite rows in
 * InviteMessageDao are marked AGREED, deleted or upserted. An invite from a user already stored
 * with relation "1" is accepted through EMChatManager and gets no row; any other invite is stored
 * as APPLYING. Handlers reuse a user's existing invite row, so its first time stamp is kept.
 */
package com.dorvonia.gcwds.listener.impl.bootstrap;

import com.easemob.chat.EMChatManager;
import com.dorvonia.gcwds.db.InviteMessage;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.sdk.ContactListener;
import com.dorvonia.gcwds.logic.UserLogic;

import java.util.List;

/**
 * 好友信息变动事件处理
 */
public class ContactGlobalListener implements ContactListener {

	public static final String TAG = "ContactGlobalListener";
	
	@Override
	public boolean onContactAdded(List<String> usernameList) {
		// 保存增加的联系人
		Console.d(TAG, "onContactAdded list is " + usernameList);
		
		// Each id is saved with only an id and relation "1", which is the code onContactInvited
		// reads as already a friend.
		for (String id : usernameList) {
			final User account = new User();
			account.id = id;
			account.relation = "1";
			UserLogic.getInstance().saveUser(account);
		}
		
		InviteMessageDao dao = InviteMessageDao.getInstance();
		// The invite rows of all listed users are set to AGREED in one call.
		dao.update(usernameList, InviteMessage.InviteMesageStatus.AGREED);
		return false;
	}

	@Override
	public boolean onContactDeleted(List<String> usernameList) {
		// 被删除
		Console.d(TAG, "onContactDeleted list is " + usernameList);
		
		// Deleted users are not removed locally; they are saved again with relation "3".
		for (String id : usernameList) {
			final User account = new User();
			account.id = id;
			account.relation = "3";
			UserLogic.getInstance().saveUser(account);
		}
		
		InviteMessageDao dao = InviteMessageDao.getInstance();
		// Their invite rows are deleted, so a later invite from any of them creates a new row.
		dao.delete(usernameList);
		return false;
	}

	@Override
	public boolean onContactInvited(String username, String reason) {
		Console.d(TAG, "onContactInvited user id is " + username + ", reason is " + reason);
		
		boolean accept = false;
		
		//收到好友邀请
		User swcAccount = UserLogic.getInstance().getUser(username);
		if (swcAccount != null && "1".equals(swcAccount.relation)) {
			// 本地已是好友,自动同意即可
			try {
				// A failed accept is only logged; accept is still set to true and returned.
				EMChatManager.getInstance().acceptInvitation(username);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
			accept = true;
		} else {
			InviteMessageDao dao = InviteMessageDao.getInstance();
			
			// An existing row is reused so that its time is kept; only new rows are stamped with
			// the current time.
			final InviteMessage old = dao.getMessage(username);
			InviteMessage msg = null;
			if (old != null) {
				msg = old;
			} else {
				msg = new InviteMessage();
				msg.setTime(System.currentTimeMillis());
			}
			
			msg.setFrom(username);
			msg.setGroupId(null);
			msg.setGroupName(null);
			// This is set to 0 here, while onContactAgreed and onContactRefused set it to 1.
			msg.setIsInviteFromMe(0);
			msg.setReason(reason);
			
			// 设置相应status
			msg.setStatus(InviteMessage.InviteMesageStatus.APPLYING);
			
			dao.replace(msg);
		}
		
		return accept;
	}

	@Override
	public boolean onContactAgreed(String username) {
		Console.d(TAG, "onContactAgreed user id is " + username);
		
		// 保存增加的联系人
		final User swcAccount = new User();
		swcAccount.id = username;
		swcAccount.relation = "1";
		// The user is saved before getUser runs, so the lookup below happens after this relation
		// "1" record is written.
		UserLogic.getInstance().saveUser(swcAccount);
		
		final User account = UserLogic.getInstance().getUser(username);
		InviteMessageDao dao = InviteMessageDao.getInstance();
		InviteMessage msg = null;
		
		final InviteMessage old = dao.getMessage(username);
		if (old != null) {
			msg = old;
		} else {
			msg = new InviteMessage();
			msg.setTime(System.currentTimeMillis());
			// Reason text is set only on a new row; a reused row keeps its earlier reason.
			msg.setReason(account.getDisplayName() + " 同意了你的好友请求");
		}
		
		msg.setFrom(username);
		msg.setGroupId(null);
		msg.setGroupName(null);
		msg.setIsInviteFromMe(1);
		
		// 设置相应status
		msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
		
		dao.replace(msg);
		return false;
	}

	@Override
	public boolean onContactRefused(String username) {
		Console.d(TAG, "onContactRefused user id is " + username);
		
		final User account = UserLogic.getInstance().getUser(username);
		InviteMessageDao dao = InviteMessageDao.getInstance();
		InviteMessage msg = null;
		
		final InviteMessage old = dao.getMessage(username);
		if (old != null) {
			msg = old;
		} else {
			msg = new InviteMessage();
			msg.setTime(System.currentTimeMillis());
			// Falls back to the raw username when no local user is found.
			msg.setReason((account != null ? account.getDisplayName() : username) + " 拒绝了你的好友请求");
		}
		
		msg.setFrom(username);
		msg.setGroupId(null);
		msg.setGroupName(null);
		msg.setIsInviteFromMe(1);
		
		// 设置相应status
		msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
		
		dao.replace(msg);
		return false;
	}

}
