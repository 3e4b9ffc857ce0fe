package com.dorvonia.gcwds.manager;

import static org.junit.Assert.assertEquals;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A deleted friend stays deleted after the user cache is loaded again from the database. */
@RunWith(AppTestRunner.class)
public class UserManagerTest {
	@Test
	public void deletedFriendIsSaved() {
		User friend = new User();
		friend.id = "20001";
		friend.relation = "1";
		friend.setNickname("Kim");
		friend.updateTime = System.currentTimeMillis();
		UserManager.getInstance().saveUser(friend);
		UserManager.getInstance().deleteFriend("20001");
		UserManager.dismiss();
		assertEquals("3", UserManager.getInstance().getUser("20001", false).relation);
	}
}
