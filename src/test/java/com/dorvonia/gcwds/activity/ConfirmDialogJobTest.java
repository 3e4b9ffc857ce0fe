package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The confirm sheet (ConfirmDialog): confirmed, cancelled, dismissed by a tap outside; shown without texts. */
@RunWith(AppTestRunner.class)
public class ConfirmDialogJobTest {

	static ConfirmDialog ask(String confirm, String description) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmDialog.class)
				.putExtra(ConfirmDialog.BUNDLE_CONFIRM_TXT, confirm).putExtra(ConfirmDialog.BUNDLE_DESCRIPTION, description);
		return Robolectric.buildActivity(ConfirmDialog.class, i).setup().get();
	}

	@Test
	public void confirmOrCancel() {
		ConfirmDialog sheet = ask("退出登录", "退出后不会删除任何数据");
		assertEquals("退出后不会删除任何数据", ((TextView) sheet.findViewById(R.id.tv_text)).getText().toString());
		Button confirm = (Button) sheet.findViewById(R.id.btn_confirm);
		assertEquals("退出登录", confirm.getText().toString());
		confirm.performClick();
		assertTrue(sheet.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());

		ConfirmDialog cancelled = ask("退出登录", "退出后不会删除任何数据");
		Button cancel = (Button) ((ViewGroup) cancelled.findViewById(R.id.btn_confirm).getParent()).getChildAt(2);
		assertEquals(cancelled.getString(R.string.cancel), cancel.getText().toString());
		cancel.performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		// a tap above the sheet
		ConfirmDialog outside = ask("退出登录", "退出后不会删除任何数据");
		outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(outside.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(outside).getResultCode());

		// no texts given
		ConfirmDialog plain = ask(null, "");
		assertEquals(plain.getString(R.string.ok), ((Button) plain.findViewById(R.id.btn_confirm)).getText().toString());
	}
}
