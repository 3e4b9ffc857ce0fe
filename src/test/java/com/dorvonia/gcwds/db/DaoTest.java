package com.dorvonia.gcwds.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.data.Group;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.data.InviteMessage.InviteMesageStatus;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.protocol.message.CategoryInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The tables jobs read and write, through the DAOs as the managers call them. */
@RunWith(AppTestRunner.class)
public class DaoTest {

	@Before
	public void freshDatabase() {
		DBHelper.dismiss();
	}

	static User user(String id, String nickname, long updateTime) {
		User u = new User();
		u.id = id;
		u.setNickname(nickname);
		u.relation = UserDao.RELATION_FRIEND;
		u.updateTime = updateTime;
		return u;
	}

	static String one(String sql) {
		try (Cursor c = DBHelper.getInstance().getReadableDatabase().rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** UserManager: save one (insert, then update in place), save a batch, drop expired, clear. */
	@Test
	public void users() {
		UserDao dao = new UserDao();
		long now = System.currentTimeMillis();
		User zhang = user("13300000501", "张三", now);
		zhang.hometownProvince = "广东";
		dao.save(zhang);
		zhang.setRemarkName("李四");
		zhang.setTop(true);
		zhang.relation = "";
		dao.save(zhang);
		List<User> users = dao.getUsers();
		assertEquals(1, users.size());
		User back = users.get(0);
		assertEquals("张三", back.getNickname());
		assertEquals("李四", back.getDisplayName());
		assertEquals('L', back.getHeaderChar());
		assertTrue(back.isTop());
		assertEquals(UserDao.RELATION_STRANGER, back.relation);
		assertEquals("广东", back.hometownProvince);

		assertTrue(dao.save(Arrays.asList(user("13300000501", "Zed", now), user("13300000502", "Amy", now - 7L * 24 * 3600 * 1000))));
		assertEquals(2, dao.getUsers().size());
		dao.clearExpiredUsers();
		users = dao.getUsers();
		assertEquals(1, users.size());
		assertEquals('Z', users.get(0).getHeaderChar());
		dao.clearAllUsers();
		assertTrue(dao.getUsers().isEmpty());
	}

	static InviteMessage invite(String from, InviteMesageStatus status, int fromMe, long time) {
		InviteMessage m = new InviteMessage();
		m.setFrom(from);
		m.setReason("hi " + from);
		m.setStatus(status);
		m.setIsInviteFromMe(fromMe);
		m.setTime(time);
		return m;
	}

	/** ContactGlobalListener and the request list: status by ordinal, pending count, accept, delete, the start-up cleanup. */
	@Test
	public void friendRequests() {
		InviteMessageDao dao = InviteMessageDao.getInstance();
		dao.replace(invite("13300000511", InviteMesageStatus.APPLYING, 0, 1000));
		dao.replace(invite("13300000512", InviteMesageStatus.APPLYING, 1, 2000));
		InviteMessage group = invite("13300000511", InviteMesageStatus.APPLYING, 0, 3000);
		group.setGroupId("g1");
		dao.replace(group);
		assertEquals(2, dao.getUnDealMessageCount());
		assertEquals("13300000511|13300000512|13300000511|", froms(dao.getMessages()));

		InviteMessage m = dao.getMessage("13300000511");
		assertNull(m.getGroupId());
		assertEquals(InviteMesageStatus.APPLYING, m.getStatus());
		m.setStatus(InviteMesageStatus.REFUSED);
		dao.replace(m);
		assertEquals(InviteMesageStatus.REFUSED, dao.getMessage("13300000511").getStatus());
		assertEquals(String.valueOf(InviteMesageStatus.REFUSED.ordinal()), one("SELECT status FROM new_friends_msgs WHERE groupid IS NULL AND username='13300000511'"));

		assertEquals(1, dao.update(Collections.singletonList("13300000512"), InviteMesageStatus.AGREED));
		assertEquals(InviteMesageStatus.AGREED, dao.getMessage("13300000512").getStatus());
		assertEquals(1, dao.getUnDealMessageCount());

		// the next start drops received requests still pending or refused, keeps the rest
		new InviteMessageDao();
		assertNull(dao.getMessage("13300000511"));
		assertEquals(0, dao.getUnDealMessageCount());
		assertEquals(1, dao.delete(Collections.singletonList("13300000512")));
		assertTrue(dao.getMessages().isEmpty());
	}

	static String froms(List<InviteMessage> messages) {
		StringBuilder sb = new StringBuilder();
		for (InviteMessage m : messages)
			sb.append(m.getFrom()).append('|');
		return sb.toString();
	}

	/** GroupCache: groups stored with their pinned flag, replaced by id. */
	@Test
	public void groups() {
		GroupDao dao = new GroupDao();
		Group g = new Group();
		g.setId("g100");
		g.setName("晨练队");
		dao.replace(g);
		g.setTop(true);
		dao.replace(g);
		assertEquals(1, dao.getGroups().size());
		assertTrue(dao.isTop("g100"));
		assertEquals("晨练队", dao.getGroup("g100").getName());
		g.setName("夜跑队");
		g.setTop(false);
		assertEquals(1, dao.update(g));
		assertFalse(dao.getGroup("g100").isTop());
		assertNull(dao.getGroup("g404"));
		assertEquals(0, dao.update(new Group()));
	}

	/** WalkCounter: one count per day, today's replaced. */
	@Test
	public void walk() {
		WalkDao dao = new WalkDao();
		dao.replace(120);
		dao.replace(150);
		assertEquals(150, dao.getCount());
		assertEquals("1", one("SELECT COUNT(*) FROM master_walk"));
		assertEquals(0, dao.getCount("2000-01-01"));
		dao.clear();
		assertEquals(0, dao.getCount());
	}

	static CategoryInfo category(int id, String name, int version) {
		return new CategoryInfo().setId(id).setName(name).setVersion(version);
	}

	/** InterestCategoryHelper: a category read stays read until its version changes; the table comes with the upgrade from version 10. */
	@Test
	public void interestCategoriesAfterUpgradeFrom10() {
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		new UserDao().save(user("13300000521", "Tom", System.currentTimeMillis()));
		db.execSQL("DROP TABLE interest_category");
		db.setVersion(10);
		DBHelper.getInstance().close();
		DBHelper.dismiss();

		InterestCategoryDao dao = InterestCategoryDao.getInstance();
		dao.save(category(7, "广场舞", 1));
		assertEquals(1, dao.updateRead(7, 1));
		dao.save(category(7, "广场舞 新", 1));
		assertEquals(1, dao.isRead(7));
		assertEquals("广场舞", dao.getAll().get(0).getName());
		dao.save(category(7, "广场舞 新", 2));
		assertEquals(0, dao.isRead(7));
		assertEquals("广场舞 新", dao.getAll().get(0).getName());
		assertEquals("Tom", new UserDao().getUsers().get(0).getNickname());
		assertEquals(11, DBHelper.getInstance().getReadableDatabase().getVersion());
	}
}
