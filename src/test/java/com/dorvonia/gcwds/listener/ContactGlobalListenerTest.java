package com.dorvonia.gcwds.listener;

import static com.dorvonia.gcwds.listener.StartupListenersJobTest.notified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.data.InviteMessage.InviteMesageStatus;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.manager.UserManager;
import com.easemob.chat.EMContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules: answers to this user's requests are saved as sent requests; a stored friend's request is taken without asking. */
@RunWith(AppTestRunner.class)
public class ContactGlobalListenerTest {

	@Test
	public void answersAndFriendsRequests() throws Exception {
		Accounts.loggedIn("13500000061");
		String me = CurrentUser.getId();
		Peer carol = new Peer("13500000062", "Carol");
		Peer dave = new Peer("13500000063", "Dave");
		EMContactManager.getInstance().addContact(carol.id, "hi");
		EMContactManager.getInstance().addContact(dave.id, "hi");
		carol.contact("refuse", me, null);
		dave.contact("accept", me, null);
		InviteMessageDao dao = InviteMessageDao.getInstance();
		Ui.waitUntil("answers saved", () -> dao.getMessage(carol.id) != null && dao.getMessage(dave.id) != null
				&& "1".equals(UserManager.getInstance().getUser(dave.id, false).relation));
		InviteMessage refused = dao.getMessage(carol.id);
		assertEquals(InviteMesageStatus.REFUSED, refused.getStatus());
		assertEquals("Carol 拒绝了你的好友请求", refused.getReason());
		assertEquals(1, refused.getIsInviteFromMe());
		InviteMessage agreed = dao.getMessage(dave.id);
		assertEquals(InviteMesageStatus.AGREED, agreed.getStatus());
		assertEquals("Dave 同意了你的好友请求", agreed.getReason());
		Ui.waitUntil("answers notified", () -> notified("Carol拒绝了你的好友请求") && notified("Dave同意了你的好友请求"));

		// A request from a stored friend (this user's own list still has Dave) is accepted, not saved as a request.
		assertTrue(new ContactGlobalListener().onContactInvited(dave.id, "again"));
		assertEquals(InviteMesageStatus.AGREED, dao.getMessage(dave.id).getStatus());
	}
}
