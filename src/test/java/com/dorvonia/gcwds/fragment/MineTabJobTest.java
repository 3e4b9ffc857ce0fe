package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.DanceRecordActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.PersonalProfileActivity;
import com.dorvonia.gcwds.activity.SettingActivity;
import com.dorvonia.gcwds.activity.ShareActivity;
import com.dorvonia.gcwds.activity.WalletActivity;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab — header with my name, number and level; rows to profile, dance record, settings, share, wallet. */
@RunWith(AppTestRunner.class)
public class MineTabJobTest {
	/** Opens the Mine tab and taps this row once the tab shows it. */
	public static void tapRow(MainActivity main, int row) {
		main.findViewById(R.id.rl_navigate_mine).performClick();
		Ui.waitUntil("the Mine tab", () -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
	}

	private static Intent open(MainActivity main, int row) {
		main.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void headerAndRows() {
		Accounts.loggedIn("13600000501");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_navigate_mine).performClick();
		Ui.waitUntilWithClock("header filled", () -> main.findViewById(R.id.nickname) != null
				&& "U0501".contentEquals(((TextView) main.findViewById(R.id.nickname)).getText()));
		assertEquals(CurrentUser.getUser().getMasterId(), ((TextView) main.findViewById(R.id.tv_master_number)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.level)).getText().toString());
		assertEquals(CurrentUser.getUser().getLevelName(), ((TextView) main.findViewById(R.id.tv_rank)).getText().toString());

		assertEquals(PersonalProfileActivity.class.getName(), open(main, R.id.layout_info).getComponent().getClassName());
		assertEquals(DanceRecordActivity.class.getName(), open(main, R.id.layout_record).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), open(main, R.id.layout_setting).getComponent().getClassName());
		assertEquals(WalletActivity.class.getName(), open(main, R.id.layout_wallet).getComponent().getClassName());
		Intent share = open(main, R.id.layout_share);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(main.getString(R.string.share_url), share.getStringExtra("url"));

		// my orders need the network: offline it only says so
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(open(main, R.id.layout_order_list));
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.network_unavailable), String.valueOf(ShadowToast.getTextOfLatestToast()));
	}
}
