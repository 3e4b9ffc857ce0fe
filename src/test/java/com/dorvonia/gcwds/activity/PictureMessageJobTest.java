package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatScreen.openChat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.StandInProvider;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** Picture message: pick up to 9 in ImagesActivity or take one, send, receive, view in ImageActivity. */
@RunWith(AppTestRunner.class)
public class PictureMessageJobTest {

	/** The device's gallery: MediaStore lists these files (a file the camera is to write scans to nothing yet). */
	public static class Gallery extends StandInProvider {
		static String[] paths = {};

		/** Registers the gallery with the host, listing these files. */
		static void holding(String... files) {
			paths = files;
			Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String p : paths)
				c.addRow(new Object[] {p});
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}
	}

	static File picture(File file, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void picksTakesSendsAndViews() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
		File red = picture(new File(dir, "red.png"), 0xffff0000);
		File green = picture(new File(dir, "green.png"), 0xff00ff00);
		Gallery.holding(red.getPath(), green.getPath());

		Accounts.loggedIn("13700000501");
		Peer bob = new Peer("13700000502", "Bob");
		bob.deliver(CurrentUser.getId(), "Chat", "show me");
		ChatActivity chat = openChat(bob.id, "single");
		Ui.waitUntil("ready", () -> chat.findViewById(R.id.button_more).getVisibility() == View.VISIBLE);

		// more -> pictures: pick both of the gallery's pictures
		chat.findViewById(R.id.button_more).performClick();
		chat.findViewById(R.id.iv_select_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(9, pick.getIntExtra("max_value", 0));
		ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, pick).setup().get();
		View done = images.findViewById(R.id.tv_right);
		done.performClick(); // nothing picked yet: stays open
		assertFalse(images.isFinishing());
		GridView grid = images.findViewById(R.id.gv_image);
		Ui.waitUntil("the gallery", () -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		done.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(images).getResultIntent());
		bob.waitFor(2);
		assertSent(bob.inbox.get(0), dir);
		assertSent(bob.inbox.get(1), dir);

		// take a photo
		chat.findViewById(R.id.button_more).performClick();
		chat.findViewById(R.id.iv_take_picture).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes where the screen asked (the host's media scan leaves the extra empty)
		File photo = picture(ReflectionHelpers.getField(chat, "cameraFile"), 0xffffff00);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertSent(bob.waitFor(3), photo.getParentFile());

		// Bob sends one back: it is fetched, and a tap opens the viewer on it
		String url = bob.upload(Files.readAllBytes(red.toPath()), "back.png");
		bob.send(CurrentUser.getId(), "Chat", "IMAGE", Map.of("fileName", "back.png", "url", url, "original", true));
		ListView list = chat.findViewById(R.id.lv_content);
		Ui.waitUntil("bob's picture", () -> receivedPicture(list) != null);
		receivedPicture(list).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), view.getComponent().getClassName());
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, view).setup().get();
		ViewPager pager = viewer.findViewById(R.id.view_pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
	}

	/** An image message that reached Bob carries the bytes of the file it names. */
	@SuppressWarnings("unchecked")
	static void assertSent(Map<String, Object> message, File dir) throws Exception {
		assertEquals("IMAGE", message.get("type"));
		Map<String, Object> body = (Map<String, Object>) message.get("body");
		assertArrayEquals(Files.readAllBytes(new File(dir, (String) body.get("fileName")).toPath()), Peer.download((String) body.get("url")));
	}

	/** The picture of the received image row once it is fetched. */
	static View receivedPicture(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.iv_sendPicture) != null && row.findViewById(R.id.msg_status) == null
					&& row.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE)
				return row.findViewById(R.id.iv_sendPicture);
		}
		return null;
	}
}
