package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Cropping a picture (ImageModifyActivity): the square saved and handed back, also after the user left the screen a while; no picture given. */
@RunWith(AppTestRunner.class)
public class CropJobTest {

	@Test
	public void crop() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Files.copy(new File("stubs/server/data/files/album_music.png").toPath(), picture.toPath());
		File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageModifyActivity.class)
				.putExtra(ImageModifyActivity.BUNDLE_SRC_IMAGE, picture.getPath())
				.putExtra(ImageModifyActivity.BUNDLE_CROPPED_PATH, cropped.getPath());
		ActivityController<ImageModifyActivity> screen = Robolectric.buildActivity(ImageModifyActivity.class, i).setup();
		ImageModifyActivity crop = screen.get();
		// the user looks at another app, then comes back and confirms
		screen.pause().stop().restart().start().resume();
		crop.findViewById(R.id.button_right).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertEquals(cropped.getPath(), shadowOf(crop).getResultIntent().getStringExtra(ImageModifyActivity.BUNDLE_VALUE));
		Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
		assertEquals(square.getWidth(), square.getHeight());

		// no picture
		ImageModifyActivity none = Robolectric.buildActivity(ImageModifyActivity.class).setup().get();
		assertTrue(none.isFinishing());
		Ui.waitUntil("the message", () -> "不能处理头像，因为没有发现头像图片".equals(ShadowToast.getTextOfLatestToast()));
	}
}
