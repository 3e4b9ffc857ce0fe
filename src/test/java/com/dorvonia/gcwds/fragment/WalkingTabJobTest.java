package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.RedpacketDetailActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.service.Walker;
import com.easemob.chat.EMMessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The walking tab: steps ring, distance, calories, earnings, tasks, badge, red packet, ranking. */
@RunWith(AppTestRunner.class)
public class WalkingTabJobTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What a task row shows: title and status button. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.tv_title) + " " + text(row, R.id.tv_task_status);
	}

	@Test
	public void walkToARedPacket() {
		Accounts.loggedIn("13500000021");
		Walker.sync(2990);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View tab = main.findViewById(R.id.rp_steps).getRootView();
		ListView tasks = (ListView) main.findViewById(R.id.lv_today_tasks);
		View badge = main.findViewById(R.id.tv_unreceive_redpacket_count);
		Ui.waitUntil("status", () -> "0.00".equals(text(tab, R.id.tv_today_earns)) && tasks.getAdapter() != null);
		assertEquals("2990", ReflectionHelpers.getField(main.findViewById(R.id.rp_steps), "content"));
		assertEquals("2.3", text(tab, R.id.tv_kilometer));
		assertEquals("103.2", text(tab, R.id.tv_calories));
		assertEquals("今日走满3000步 未完成", row(tasks, 0));
		assertEquals(View.GONE, badge.getVisibility());

		// Walking with the phone: the ring follows the steps, and the timer syncs them.
		Walker.startMoveService();
		Walker.walk(6, true);
		Ui.waitUntil("ring", () -> "3002".equals(ReflectionHelpers.getField(main.findViewById(R.id.rp_steps), "content")));
		assertEquals("103.6", text(tab, R.id.tv_calories));
		Ui.waitUntil("steps synced", () -> Walker.status().contains("\"steps\":3002,"));

		// Back in the app: the reached task waits with its red packet, counted on the tab.
		controller.pause().resume();
		Ui.waitUntil("red packet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("今日走满3000步 领红包", row(tasks, 0));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", ((TextView) badge).getText().toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("今日走满3000步，红包0.50元", text(dialog.getWindow().getDecorView(), R.id.tv_task_name));
		dialog.findViewById(R.id.iv_open).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RedpacketDetailActivity.class.getName(), open.getComponent().getClassName());
		RedpacketDetailActivity detail = Robolectric.buildActivity(RedpacketDetailActivity.class, open).setup().get();
		Ui.waitUntil("amount", () -> "0.5".equals(text(detail.getWindow().getDecorView(), R.id.tv_account)));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tv_task_info));
		detail.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		controller.pause().resume();
		Ui.waitUntil("earnings", () -> "0.50".equals(text(tab, R.id.tv_today_earns)));
		Ui.waitUntil("task done", () -> row(tasks, 0).equals("今日走满3000步 已完成"));
		assertEquals(View.GONE, badge.getVisibility());

		main.findViewById(R.id.ll_ranking_list).performClick();
		Intent rank = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals(WalkingFragment.WALK_RANK_URL, rank.getStringExtra("bundle_url"));

		// The server's task sync reloads the tab while it is there, and no more once it is gone.
		Console.setDebug(true);
		Set<String> synced = ConcurrentHashMap.newKeySet();
		DorvoniaMananger.getInstance().addCmdMessageListener(new MessageListener() {
			public boolean onNewMessage(String msgId, String from, EMMessage message) {
				return synced.add(msgId);
			}

			public boolean onDeliveryAckMessage(String msgId, String from) {
				return false;
			}

			public boolean onAckMessage(String msgId, String from) {
				return false;
			}
		}, 12);
		Peer server = new Peer("13500000022", "Sync");
		String first = server.send(CurrentUser.getId(), "Chat", "CMD", Map.of("action", "cmd.task_sync"));
		Ui.waitUntil("the first sync", () -> synced.contains(first));
		assertEquals(1, taskRequests());
		controller.pause().stop().destroy();
		String second = server.send(CurrentUser.getId(), "Chat", "CMD", Map.of("action", "cmd.task_sync"));
		Ui.waitUntil("the second sync", () -> synced.contains(second));
		assertEquals(1, taskRequests());
	}

	/** Walk task requests logged since Console debugging was turned on. */
	private static long taskRequests() {
		return ShadowLog.getLogsForTag("BaseProtocolService").stream().filter(l -> l.msg.startsWith("request url: [walk/task]")).count();
	}
}
