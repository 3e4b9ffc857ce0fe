package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.StandInProvider;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.AddPhoneContactActivity;
import com.dorvonia.gcwds.activity.GroupActivity;
import com.dorvonia.gcwds.activity.InviteMessageActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.NearByActivity;
import com.dorvonia.gcwds.activity.ProfileActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.manager.ContactManager;
import com.easemob.chat.EMContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The contacts tab — friends by index letter, search, the rows above the list (phone contacts to add), long press: remark name, blacklist, delete. */
@RunWith(AppTestRunner.class)
public class ContactsTabJobTest {
	/** The phone's address book: a friend and two registered users who are not friends. */
	public static class AddressBook extends StandInProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return addressBook("Gus", "13600000202", "Ida from class", "13600000206", "Jon", "13600000207");
		}
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The names the contacts tab lists, below its header rows. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			names.add(((User) list.getAdapter().getItem(i)).getDisplayName());
		return names;
	}

	/** Opens the contacts tab; returns its list. */
	public static ListView contactsTab(MainActivity main) {
		main.findViewById(R.id.rl_navigate_contact).performClick();
		Ui.waitUntilWithClock("contacts tab", () -> main.findViewById(R.id.list) != null);
		return main.findViewById(R.id.list);
	}

	private static Class<?> opened(MainActivity main, int row) throws Exception {
		main.findViewById(row).performClick();
		return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void friendsSearchAndRows() throws Exception {
		Accounts.loggedIn("13600000201");
		Peer gus = new Peer("13600000202", "Gus");
		gus.befriend();
		Peer fay = new Peer("13600000203", "Fay");
		fay.befriend();
		new Peer("13600000206", "Ida");
		new Peer("13600000207", "Jon");
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = contactsTab(main);
		Ui.waitUntilWithClock("both friends listed", () -> names(list).size() == 2);
		assertEquals(List.of("Fay", "Gus"), names(list));
		Ui.waitUntilWithClock("two recommended", () -> "2".equals(text(main, R.id.tv_unread_recommend_number)));
		assertEquals("Ida", text(main, R.id.tv_recommend_nickname));
		assertEquals("2", text(main, R.id.tv_unread_request_count));
		// the address book read again: the same contacts are not counted twice
		ContactManager contacts = ContactManager.getIntance(main);
		CountDownLatch replied = new CountDownLatch(1);
		contacts.splitRequest(contacts.getContactList(), replied::countDown);
		assertTrue(replied.await(10, TimeUnit.SECONDS));
		assertEquals(2, contacts.getAddGroup().getCount());

		list.getChildAt(0).findViewById(R.id.query).performClick();
		EditText query = main.findViewById(R.id.search_bar).findViewById(R.id.query);
		query.setText("Gu");
		Ui.waitUntilWithClock("search result", () -> names(list).equals(List.of("Gus")));
		query.setText("Zed");
		Ui.waitUntilWithClock("nothing found", () -> names(list).isEmpty());
		main.findViewById(R.id.search_clear).performClick();
		Ui.waitUntilWithClock("all back", () -> names(list).size() == 2);

		list.performItemClick(null, 2, 2);
		assertEquals(gus.id, shadowOf(main).getNextStartedActivity().getStringExtra("user_id"));
		assertEquals(InviteMessageActivity.class, opened(main, R.id.new_friends_line));
		assertEquals(NearByActivity.class, opened(main, R.id.nearby_line));
		assertEquals(GroupActivity.class, opened(main, R.id.groups_line));
		assertEquals(AddPhoneContactActivity.class, opened(main, R.id.rl_new_friends_recommend));
	}

	/** Long press: remark name, blacklist and back, delete (the other side loses the contact). */
	@Test
	public void longPressMenu() throws Exception {
		Accounts.loggedIn("13600000204");
		Peer hal = new Peer("13600000205", "Hal");
		hal.befriend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = contactsTab(main);
		Ui.waitUntilWithClock("friend listed", () -> names(list).contains("Hal"));
		int row = names(list).indexOf("Hal") + 1;

		Ui.longPress(list, row, "设置备注名");
		Ui.edit(main, "Hally");
		Ui.waitUntilWithClock("remark name shown", () -> names(list).contains("Hally"));

		Ui.longPress(list, row, "加入黑名单");
		Ui.waitUntilWithClock("blocked", () -> EMContactManager.getInstance().getBlackListUsernames().contains(hal.id));
		Ui.longPress(list, row, "移出黑名单");
		Ui.waitUntilWithClock("unblocked", () -> !EMContactManager.getInstance().getBlackListUsernames().contains(hal.id));

		Ui.longPress(list, row, "删除好友");
		Ui.confirm();
		Ui.waitUntilWithClock("friend gone", () -> !names(list).contains("Hally"));
		assertFalse(hal.contacts().contains(CurrentUser.getId()));
		assertTrue(hal.next("contact_deleted").toString().contains(CurrentUser.getId()));
	}
}
