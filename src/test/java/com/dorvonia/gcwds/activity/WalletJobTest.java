package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.fragment.MineTabJobTest;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The wallet from the Mine tab: balance, withdraw (too little, then enough), details page. */
@RunWith(AppTestRunner.class)
public class WalletJobTest {

	private static String text(WalletActivity wallet, int id) {
		return ((TextView) wallet.findViewById(id)).getText().toString();
	}

	/** The three red packets of a past day that had 10000 steps, opened: 3.50 yuan. */
	private static void earnedOn(LocalDate day) {
		String[] who = { "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId() };
		Accounts.call("walk/sync", who[0], who[1], who[2], who[3], "date", day.toString(), "steps", "10000");
		for (int i = 0; i < 3; i++)
			Accounts.call("red_packet/status", who[0], who[1], who[2], who[3],
					"id", who[1] + "-" + day.toString().replace("-", "") + "-" + i);
	}

	@Test
	public void balanceWithdrawAndDetails() {
		Accounts.loggedIn("13500000041");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MineTabJobTest.tapRow(main, R.id.layout_wallet);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WalletActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class, open).setup();
		WalletActivity wallet = controller.get();
		Ui.waitUntil("balance", () -> "满10.00元可提现".equals(text(wallet, R.id.tv_min_withdraw)));
		assertEquals("0.00", text(wallet, R.id.tv_red_packet_amount));

		// Too little to withdraw: the wallet says how much is needed and opens no page.
		wallet.findViewById(R.id.button_withdraw).performClick();
		Dialog alarm = ShadowDialog.getLatestDialog();
		assertEquals("余额满10.00元才可以提现哦", ((TextView) alarm.findViewById(R.id.tv_alarm)).getText().toString());
		alarm.findViewById(R.id.button_sure).performClick();
		assertFalse(alarm.isShowing());
		assertEquals(null, shadowOf(wallet).getNextStartedActivity());

		for (int d = 1; d <= 3; d++)
			earnedOn(LocalDate.now().minusDays(d));
		controller.pause().resume();
		Ui.waitUntil("new balance", () -> "10.50".equals(text(wallet, R.id.tv_red_packet_amount)));
		wallet.findViewById(R.id.button_withdraw).performClick();
		Intent page = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(WalletActivity.WITHDRAW_URL, page.getStringExtra("bundle_url"));

		// The withdraw page takes 10 yuan; back in the wallet the withdrawal is pending.
		Accounts.call("jump?url=wallet/withdraw", "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId(),
				"amount", "10", "account", "alipay:13500000041");
		controller.pause().resume();
		Ui.waitUntil("withdrawing", () -> "0.50".equals(text(wallet, R.id.tv_red_packet_amount)));
		Button withdraw = (Button) wallet.findViewById(R.id.button_withdraw);
		assertEquals("提现中", withdraw.getText().toString());
		assertFalse(withdraw.isEnabled());

		wallet.findViewById(R.id.titlebar).findViewById(R.id.tv_right).performClick();
		Intent details = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WalletActivity.TRANSCTION_DETAILS_URL, details.getStringExtra("bundle_url"));
	}
}
