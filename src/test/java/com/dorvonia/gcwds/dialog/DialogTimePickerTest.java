package com.dorvonia.gcwds.dialog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.PreventDisturbActivity;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The quiet-hours time picker reports a time on OK only: not on Cancel or Back. */
@RunWith(AppTestRunner.class)
public class DialogTimePickerTest {

	/** Closes a picker as a user can: way 0 Cancel, 1 Back, 2 OK. */
	public static void close(AlertDialog dialog, int way) {
		if (way == 0)
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		else if (way == 1)
			dialog.onBackPressed();
		else
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void reportsNothingOnCancel() {
		PreventDisturbActivity activity = Robolectric.buildActivity(PreventDisturbActivity.class).setup().get();
		TextView start = activity.findViewById(R.id.tv_start_time);
		for (int close = 0; close < 3; close++) {
			activity.findViewById(R.id.rl_start_time).performClick();
			DialogTimePicker dialog = (DialogTimePicker) ShadowDialog.getLatestDialog();
			dialog.updateTime(22, 30);
			close(dialog, close);
			assertEquals(close < 2 ? "23:00" : "22:30", start.getText().toString());
			assertEquals(close < 2 ? 23 * 60 : 22 * 60 + 30, SharedPreferencesHelper.getInt("start_time_minute", 23 * 60));
		}
	}
}
