package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.SearchActivity;
import com.dorvonia.gcwds.activity.VideoListActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.db.Teach;
import com.dorvonia.gcwds.db.VideoList;
import com.dorvonia.gcwds.logic.video.VideoTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** Videos: new-music albums, an album's videos (two pages) and its play page; the downloads page (download, play, delete). */
@RunWith(AppTestRunner.class)
public class WatchJobTest {

	@Test
	public void albumsVideosAndDownloads() throws Exception {
		Accounts.loggedIn("13200000001");
		String base = System.getProperty("gcwds.server");
		// a download queued in an earlier session, as the download manager stores it
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("DownloadTask", 0);
		saved.edit().putString("key", base + "/files/video.png,,@,,最炫民族风 完整示范,,@,,null,,@,,PENDING,,@,,,,@,,56"
				+ ",,@,,1001,,@,,a1001,,@,,false,,@,,245/@@/").commit();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class)
				.putExtra(FragmentHost.FRAGMENT, WatchFragment.class.getName());
		ActivityController<FragmentHost> screen = Robolectric.buildActivity(FragmentHost.class, start).setup();
		FragmentHost host = screen.get();

		// new-music albums, newest first; one opens its videos, a video its play page
		ListView albums = (ListView) host.findViewById(R.id.new_listView);
		Ui.waitUntil("the albums", () -> albums.getAdapter().getCount() == 3);
		assertEquals("最炫民族风", ((Teach) albums.getAdapter().getItem(2)).getTitle());
		// pulled up for more: there are none, the footer closes again
		View pull = host.findViewById(R.id.abPullToRefreshView);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 0 },
				{ MotionEvent.ACTION_UP, 0 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		assertTrue(pull.getScrollY() > 0);
		Ui.waitUntil("the footer to close", () -> pull.getScrollY() == 0);
		assertEquals(3, albums.getAdapter().getCount());
		albums.performItemClick(null, 2, 0);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
		VideoListActivity album = Robolectric.buildActivity(VideoListActivity.class, next).setup().get();
		GridView videos = (GridView) album.findViewById(R.id.gridview);
		Ui.waitUntil("the album's videos", () -> videos.getAdapter().getCount() == 12);
		assertEquals("最炫民族风", ((TextView) album.findViewById(R.id.name)).getText().toString());
		assertEquals("更新于  2024-03-18", ((TextView) album.findViewById(R.id.info)).getText().toString());
		videos.performItemClick(null, 1, 0);
		Intent play = shadowOf(album).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(base + "/page/video/1002", play.getStringExtra("bundle_url"));
		// dragged to its last row, the album appends its second page
		for (int n = 0; n < 10 && videos.getLastVisiblePosition() < 11; n++) {
			long down = SystemClock.uptimeMillis();
			for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0, 300 }, { MotionEvent.ACTION_MOVE, 100, 200 }, { MotionEvent.ACTION_MOVE, 200, 20 },
					{ MotionEvent.ACTION_UP, 1000, 20 } })
				videos.dispatchTouchEvent(MotionEvent.obtain(down, down + e[1], e[0], 50, e[2], 0));
		}
		Ui.waitUntil("page 2", () -> videos.getAdapter().getCount() > 12);
		Set<String> vids = new HashSet<>();
		for (int i = 0; i < videos.getAdapter().getCount(); i++)
			vids.add(((VideoList) videos.getAdapter().getItem(i)).getVid());
		assertEquals(14, vids.size());
		assertEquals(14, videos.getAdapter().getCount());

		// the search icon
		host.findViewById(R.id.titlebar_rightimg).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// downloads: the queued video waits; a tap downloads it while the user is on another screen
		host.findViewById(R.id.team_line).performClick();
		ListView downloads = (ListView) host.findViewById(R.id.lv_video);
		Ui.waitUntil("the downloads page", () -> downloads.isShown() && downloads.getChildCount() == 1);
		TextView status = (TextView) downloads.getChildAt(0).findViewById(R.id.status_text);
		assertEquals("等待中", status.getText().toString());
		// offline, a tap only says so
		ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		Ui.waitUntil("the message", () -> "您当前没有连接任何网络,无法下载".equals(ShadowToast.getTextOfLatestToast()));
		network.setActiveNetworkInfo(online);
		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		screen.pause().stop();
		VideoTask task = (VideoTask) downloads.getAdapter().getItem(0);
		Ui.waitUntil("the download", task::isComplete);
		screen.restart().start().resume();
		Ui.waitUntil("the finished row", () -> downloads.getChildAt(0).findViewById(R.id.status_text).getVisibility() == View.GONE);
		File file = new File(task.getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/dance.mp4").toPath()), Files.readAllBytes(file.toPath()));
		assertTrue(saved.getString("key", "").contains(",,@,,true,,@,,"));

		// a finished video plays from its file
		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		Intent video = shadowOf(host).getNextStartedActivity();
		assertEquals("com.tencent.smtt.tbs.video.PLAY", video.getAction());
		assertEquals(file.getPath(), video.getBundleExtra("extraData").getString("videoUrl"));

		// delete mode: a tap asks, the answer deletes the video
		host.findViewById(R.id.titlebar_deleteimg).performClick();
		assertTrue(host.findViewById(R.id.delete_titlebar).isShown());
		Ui.waitUntil("the delete marks", () -> downloads.getChildAt(0).findViewById(R.id.deleteIcon).isShown());
		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		Ui.waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("最炫民族风 完整示范", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
		ask.findViewById(R.id.confirm).performClick();
		Ui.waitUntil("the empty list", () -> downloads.getChildCount() == 0);
		assertTrue(host.findViewById(R.id.nodata_text).isShown());
		assertFalse(file.exists());
		assertEquals("", saved.getString("key", ""));
	}
}
