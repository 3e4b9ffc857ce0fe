package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.RegisterInfo;
import com.dorvonia.protocol.message.Sex;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Register in three steps: name, sex, birthday; avatar, phone, password; SMS code; then logged in. */
@RunWith(AppTestRunner.class)
public class RegisterJobTest {

	/** The screen the last one opened, as the host starts it. */
	static <T extends Activity> T follow(Activity from, Class<T> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(to, next).setup().get();
	}

	/** Waits for the screen to open the next one. */
	static <T extends Activity> T await(Activity from, Class<T> to) {
		Ui.waitUntil(to.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
				&& to.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return follow(from, to);
	}

	@Test
	public void registersInThreeStepsAndIsLoggedIn() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bm = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(200, 80, 40));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PictureMessageJobTest.Gallery.holding(photo.getAbsolutePath());

		// step 1: name, sex, birthday
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		((EditText) first.findViewById(R.id.et_register_nickname)).setText("Rui");
		first.findViewById(R.id.rb_man).performClick();
		first.findViewById(R.id.rl_register_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		first.findViewById(R.id.button_next_step).performClick();

		// step 2: the avatar picked from the pictures and cropped, then phone and password
		RegisterSecondActivity second = follow(first, RegisterSecondActivity.class);
		second.findViewById(R.id.iv_register_avatar).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(second).getNextStartedActivityForResult();
		ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, pick.intent).setup().get();
		GridView grid = images.findViewById(R.id.gv_image);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		images.findViewById(R.id.tv_right).performClick();
		shadowOf(second).receiveResult(pick.intent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
		ShadowActivity.IntentForResult crop = shadowOf(second).getNextStartedActivityForResult();
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		Ui.waitUntil("the crop", () -> {
			cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
			return cropper.isFinishing();
		});
		shadowOf(second).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		EditText phone = second.findViewById(R.id.et_register_phone_number);
		phone.setText("1390000");
		((EditText) second.findViewById(R.id.et_register_password)).setText("secret1");
		assertFalse("a short phone number", second.findViewById(R.id.button_next).isEnabled());
		phone.setText("13900000501");
		second.findViewById(R.id.button_next).performClick();

		// step 3: a wrong code first; the countdown goes on to the retry link; then the code the SMS brought
		RegisterThirdActivity third = follow(second, RegisterThirdActivity.class);
		Ui.waitUntil("the SMS", () -> third.findViewById(R.id.tv_countdown).getVisibility() == View.VISIBLE);
		EditText code = third.findViewById(R.id.et_auth_code);
		code.setText("0000".equals(Accounts.lastCode("13900000501")) ? "1111" : "0000");
		third.findViewById(R.id.button_complate).performClick();
		Ui.waitUntil("the refusal", () -> "验证码错误或已过期".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		assertTrue("the retry link", third.findViewById(R.id.tv_retry).isEnabled());
		code.setText(Accounts.lastCode("13900000501"));
		third.findViewById(R.id.button_complate).performClick();

		// logged in: the start screen logs the chat in too, then shows the main tabs
		MainActivity main = await(await(third, MainActivity.class), MainActivity.class);
		assertTrue(CurrentUser.isLogin());
		main.findViewById(R.id.rl_navigate_mine).performClick();
		Ui.waitUntil("my name", () -> {
			TextView name = main.findViewById(R.id.nickname);
			return name != null && "Rui".contentEquals(name.getText());
		});
		assertTrue("the avatar reached the server", CurrentUser.getPortraitUrl().contains("/upload/portrait"));
	}

	@Test
	public void retryLinkComesBackAfterLeavingTheCodeScreen() {
		RegisterInfo info = new RegisterInfo();
		info.setName("Sun");
		info.setSex(Sex.female);
		info.setBirthday("1992-02-02");
		info.setPhoneNumber("13900000502");
		info.setPassword("secret1");
		ActivityController<RegisterThirdActivity> third = Robolectric.buildActivity(RegisterThirdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterThirdActivity.class).putExtra("register_info", info)).setup();
		TextView retry = third.get().findViewById(R.id.tv_retry);
		Ui.waitUntil("the countdown", () -> third.get().findViewById(R.id.tv_countdown).getVisibility() == View.VISIBLE);
		assertFalse(retry.isEnabled());
		// off to read the SMS, then back
		third.pause().stop();
		ShadowLooper.idleMainLooper();
		third.restart().start().resume();
		assertTrue(retry.isEnabled());
	}
}
