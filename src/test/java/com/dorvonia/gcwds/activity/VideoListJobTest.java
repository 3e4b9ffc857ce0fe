package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertNull;

import android.widget.GridView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** An album's videos (the run itself is in WatchJobTest): the page opened without an album says so and lists nothing. */
@RunWith(AppTestRunner.class)
public class VideoListJobTest {

	@Test
	public void openedWithoutAlbum() {
		VideoListActivity none = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		Ui.waitUntil("the message", () -> "获取视频列表失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((GridView) none.findViewById(R.id.gridview)).getAdapter());
	}
}
