package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.location.select.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Edit my profile — hometown, nickname, birthday, position and avatar (pick, crop, upload), each saved at the backend. */
@RunWith(AppTestRunner.class)
public class EditProfileJobTest {
	private static String info() {
		return Accounts.call("user/info", "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId());
	}

	private static String text(PersonalProfileActivity p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void editAndSave() throws Exception {
		Accounts.loggedIn("13600000601");
		PersonalProfileActivity p = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
		Ui.waitUntil("my profile", () -> "U0601".equals(text(p, R.id.nickname)));

		p.findViewById(R.id.rl_home).performClick();
		Dialog home = ShadowDialog.getLatestDialog();
		((WheelView) home.findViewById(R.id.wv_province)).setCurrentItem(4);
		((WheelView) home.findViewById(R.id.wv_city)).setCurrentItem(2);
		((AlertDialog) home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil("hometown saved", () -> "广东 深圳".equals(text(p, R.id.tv_home)));

		p.findViewById(R.id.nickname_line).performClick();
		Ui.assertNotSavable(p, "一二三四五六七八九十十一十二"); // longer than 12
		Ui.edit(p, "Nina");
		Ui.waitUntil("nickname saved", () -> "Nina".equals(text(p, R.id.nickname)));
		assertEquals("广东 深圳", text(p, R.id.tv_home));

		p.findViewById(R.id.birthday_line).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil("birthday saved", () -> "1990-3-5".equals(text(p, R.id.birthday)));

		p.findViewById(R.id.isleader_line).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_leader).performClick();
		Ui.waitUntil("position saved", () -> p.getString(R.string.association_leader).equals(text(p, R.id.isleader)));

		String reply = info();
		assertTrue(reply, reply.contains("\"nickname\":\"Nina\"") && reply.contains("\"hometown_city\":\"深圳\"")
				&& reply.contains("\"is_leader\":1"));

		p.findViewById(R.id.avatar_line).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(ImagesActivity.class.getName(), pick.intent.getComponent().getClassName());
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<String> picked = new ArrayList<>();
		picked.add(photo.getPath());
		shadowOf(p).receiveResult(pick.intent, PersonalProfileActivity.RESULT_OK, new Intent().putStringArrayListExtra("select_values", picked));
		ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		Uri cropped = crop.intent.getParcelableExtra("output");
		Files.copy(new File(crop.intent.getData().getPath()).toPath(), new File(cropped.getPath()).toPath());
		shadowOf(p).receiveResult(crop.intent, PersonalProfileActivity.RESULT_OK, new Intent().putExtra("output", cropped));
		Ui.waitUntil("avatar uploaded", () -> info().contains("portrait_url\":\"http"));
		Ui.waitUntil("new avatar kept", () -> CurrentUser.getUser().getThumbUrl() != null && CurrentUser.getUser().getThumbUrl().contains("thumb"));
	}
}
