package com.dorvonia.gcwds.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.protocol.message.RedPacket;
import com.dorvonia.protocol.message.WalkTask;
import com.dorvonia.protocol.message.WalkTaskStatus;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Rule: only a reached task (pending) takes taps and opens its red packet, and only online. */
@RunWith(AppTestRunner.class)
public class WalkTaskAdapterTest {

	@Test
	public void onlyAPendingTaskOpensItsRedPacket() {
		Accounts.loggedIn("13500000031");
		Activity activity = Robolectric.setupActivity(Activity.class);
		RedPacket packet = new RedPacket().setId("p1").setDescription("走满3000步，红包0.50元");
		WalkTaskAdapter adapter = new WalkTaskAdapter(activity, Arrays.asList(
				new WalkTask().setTitle("a").setStatus(WalkTaskStatus.origen),
				new WalkTask().setTitle("b").setStatus(WalkTaskStatus.pending).setRedPacket(packet),
				new WalkTask().setTitle("c").setStatus(WalkTaskStatus.completed).setRedPacket(packet)),
				R.layout.item_walk_task, 10f);
		ListView list = new ListView(activity);
		TextView[] buttons = new TextView[3];
		String[] texts = { "未完成", "领红包", "已完成" };
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, list);
			buttons[i] = (TextView) row.findViewById(R.id.tv_task_status);
			assertEquals(texts[i], buttons[i].getText().toString());
			assertEquals(i == 1, buttons[i].isClickable());
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_unread).getVisibility());
		}

		// Offline, a tap only tells so.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		buttons[1].performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(cm).setActiveNetworkInfo(network);
		buttons[1].performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("走满3000步，红包0.50元", ((TextView) dialog.findViewById(R.id.tv_task_name)).getText().toString());
		assertEquals("满10.00元即可提现", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
	}
}
