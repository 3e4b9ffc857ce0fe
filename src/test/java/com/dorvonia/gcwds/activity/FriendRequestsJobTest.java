package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.db.InviteMessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Friend requests — the count on the contacts tab, the list, accept in the list, open, refuse, delete. */
@RunWith(AppTestRunner.class)
public class FriendRequestsJobTest {
	private static View row(ListView list, int position) {
		Ui.waitUntilWithClock("row " + position, () -> list.getChildAt(position) != null
				&& ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).length() > 0);
		return list.getChildAt(position);
	}

	@Test
	public void countListAndAccept() throws Exception {
		Accounts.loggedIn("13600000301");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		main.findViewById(R.id.rl_navigate_contact).performClick();
		Peer ivy = new Peer("13600000302", "Ivy");
		ivy.contact("invite", CurrentUser.getId(), "I am Ivy");
		Ui.waitUntilWithClock("count on the new friends row", () -> {
			TextView count = main.findViewById(R.id.tv_unread_request_number);
			return count != null && count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString());
		});
		home.pause().resume();
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_unread_request_count)).getText().toString());

		TextView badge = main.findViewById(R.id.tv_unread_request_count);
		main.findViewById(R.id.new_friends_line).performClick();
		home.pause().stop();
		Intent next = shadowOf(main).getNextStartedActivity();
		InviteMessageActivity requests = Robolectric.buildActivity(InviteMessageActivity.class, next).setup().get();
		View row = row(requests.findViewById(R.id.lv_message), 0);
		assertEquals("Ivy", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("I am Ivy", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
		row.findViewById(R.id.button_agree).performClick();
		assertEquals(CurrentUser.getId(), ((List<?>) ivy.next("contact_added").get("users")).get(0));
		TextView state = row.findViewById(R.id.tv_state);
		Ui.waitUntilWithClock("agreed", () -> state.getVisibility() == View.VISIBLE && "已添加".contentEquals(state.getText()));
		assertEquals(0, InviteMessageDao.getInstance().getUnDealMessageCount());
		home.restart().start().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	/** Open a request, refuse it on the profile, see it refused in the list; delete it with a long press. */
	@Test
	public void openRefuseDelete() throws Exception {
		Accounts.loggedIn("13600000303");
		Peer jon = new Peer("13600000304", "Jon");
		jon.contact("invite", CurrentUser.getId(), "I am Jon");
		Ui.waitUntil("request stored", () -> InviteMessageDao.getInstance().getMessage(jon.id) != null);
		ActivityController<InviteMessageActivity> requests = Robolectric.buildActivity(InviteMessageActivity.class).setup();
		ListView list = requests.get().findViewById(R.id.lv_message);
		row(list, 0); // the newest request first
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(requests.get()).getNextStartedActivity();
		assertEquals(jon.id, open.getStringExtra("user_id"));
		requests.pause().stop();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
		profile.findViewById(R.id.button_refuse).performClick();
		assertEquals(CurrentUser.getId(), jon.next("contact_refused").get("from"));
		// the relay has it before the screen has stored it: back to the list once the screen says so
		Ui.waitUntil("refusal done", () -> "成功拒绝该请求".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		requests.restart().start().resume();
		Ui.waitUntilWithClock("refused", () -> "已拒绝".contentEquals(((TextView) row(list, 0).findViewById(R.id.tv_state)).getText()));
		Ui.longPress(list, 0, "删除");
		Ui.waitUntil("row deleted", () -> list.getAdapter().getCount() == 0
				|| !jon.id.equals(((InviteMessage) list.getAdapter().getItem(0)).getFrom()));
		assertNull(InviteMessageDao.getInstance().getMessage(jon.id));
	}
}
