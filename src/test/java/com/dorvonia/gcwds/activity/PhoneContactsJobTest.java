package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.StandInProvider;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

/**
 * Phone contacts — the address book matched with registered users, invite by SMS, add a friend;
 * the logged-out contacts tab counts the contacts one could invite. The first method runs in a fresh
 * process, where this screen is the first to read the address book.
 */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneContactsJobTest {
	/** The phone's address book. */
	public static class AddressBook extends StandInProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return addressBook("Ola at work", "13600000902", "Pam", "13600000903");
		}
	}

	@Before
	public void addressBook() {
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
	}

	/** The on-screen row showing this name. */
	private static View row(ViewGroup list, String name) {
		View[] found = new View[1];
		Ui.waitUntilWithClock(name + " listed", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
				if (t != null && name.contentEquals(t.getText()))
					found[0] = list.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void a_matchInviteAndAdd() throws Exception {
		Accounts.loggedIn("13600000901");
		Peer ola = new Peer("13600000902", "Ola");
		AddPhoneContactActivity phone = Robolectric.buildActivity(AddPhoneContactActivity.class).setup().get();
		ViewGroup list = phone.findViewById(R.id.elv_contact);
		View olaRow = row(list, "Ola");
		assertEquals("Ola at work", ((TextView) olaRow.findViewById(R.id.tv_description)).getText().toString());
		assertEquals("添加", ((TextView) olaRow.findViewById(R.id.tv_add)).getText().toString());
		View pamRow = row(list, "Pam");
		assertEquals("短信邀请", ((TextView) pamRow.findViewById(R.id.tv_add)).getText().toString());

		pamRow.performClick();
		Ui.waitUntil("SMS app opened", () -> shadowOf(phone).peekNextStartedActivity() != null);
		Intent sms = shadowOf(phone).getNextStartedActivity();
		assertEquals("smsto:13600000903", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我是" + CurrentUser.getUser().getNickname() + "，我在用广场舞"));

		olaRow.findViewById(R.id.tv_add).performClick();
		Ui.assertNotSavable(phone, "");
		Ui.edit(phone, "Hi Ola");
		assertEquals("Hi Ola", ola.next("contact_invited").get("reason"));
	}

	@Test
	public void b_loggedOutTabCountsContacts() {
		CurrentUser.logout();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.rl_navigate_contact).performClick();
		Ui.waitUntilWithClock("count", () -> welcome.findViewById(R.id.tv_sum) != null
				&& "2位手机联系人可以邀请".contentEquals(((TextView) welcome.findViewById(R.id.tv_sum)).getText()));
	}
}
