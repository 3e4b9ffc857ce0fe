package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.dialog.DialogRedPacket;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Error path: a red packet that cannot be opened is told of, and nothing is credited. */
@RunWith(AppTestRunner.class)
public class RedpacketDetailActivityTest {

	private static void open(String id, String told) {
		ShadowToast.reset();
		RedpacketDetailActivity detail = Robolectric.buildActivity(RedpacketDetailActivity.class,
				new Intent().putExtra(DialogRedPacket.REDPACKET_ID, id)).setup().get();
		Ui.waitUntil(told, () -> told.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", ((TextView) detail.findViewById(R.id.tv_account)).getText().toString());
	}

	@Test
	public void unopenablePacketsAreToldOf() {
		Accounts.loggedIn("13500000071");
		// Today's first task (3000 steps) is not reached yet.
		open(CurrentUser.getId() + "-" + LocalDate.now().toString().replace("-", "") + "-0", "任务还没有完成");
		open("no-such-packet", "红包不存在");
		assertTrue(Accounts.call("wallet/status", "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId())
				.contains("\"balance\":0.0,"));
	}
}
