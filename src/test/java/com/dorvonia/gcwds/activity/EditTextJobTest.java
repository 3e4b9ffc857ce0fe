package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The one-line text editor: the nickname from the profile screen; the length and character rules. */
@RunWith(AppTestRunner.class)
public class EditTextJobTest {

	@Test
	public void editNicknameFromProfile() {
		PageHost.loggedIn("13400000901");
		PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
		profile.findViewById(R.id.nickname_line).performClick();
		ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
		EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, request.intent).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.edit_text);
		assertEquals("U0901", text.getText().toString());
		assertEquals("真实姓名更容易被其他人记住", ((TextView) edit.findViewById(R.id.note)).getText().toString());
		edit.findViewById(R.id.ib_search_clear).performClick();
		text.setText("  跳舞的小王 ");
		edit.findViewById(R.id.button_right).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("跳舞的小王", shadowOf(edit).getResultIntent().getStringExtra("value"));
	}

	/** Empty, line breaks, the length limit (a Chinese character counts 1, others half), back. */
	@Test
	public void rulesForTheText() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class).putExtra("title", "群名称")
				.putExtra("length", 12).putExtra("user_id", "10007");
		EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.edit_text);
		View ok = edit.findViewById(R.id.button_right);
		assertFalse("nothing typed", ok.isEnabled());
		text.setText("   ");
		assertFalse("only blanks", ok.isEnabled());
		assertEquals(View.GONE, edit.findViewById(R.id.ib_search_clear).getVisibility());
		text.setText("一二\n三");
		assertFalse("a line break", ok.isEnabled());
		text.setText("一二三四五六七八九十一二");
		assertTrue("twelve characters", ok.isEnabled());
		text.setText("一二三四五六七八九十一二三");
		assertFalse("thirteen characters", ok.isEnabled());
		text.setText("abcdefghijklmnopqrstuvwx");
		assertTrue("twenty-four letters count twelve", ok.isEnabled());
		ok.performClick();
		assertEquals("10007", shadowOf(edit).getResultIntent().getStringExtra("user_id"));

		edit = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.edit_text)).setText("不保存");
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}
}
