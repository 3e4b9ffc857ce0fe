package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Do not disturb: quiet hours from Settings, kept for the notifications; a cancelled pick; switched off. */
@RunWith(AppTestRunner.class)
public class DoNotDisturbJobTest {

	static PreventDisturbActivity fromSettings() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_prevent_disturb).performClick();
		return Robolectric.buildActivity(PreventDisturbActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** Opens a time row's picker, turns it to hour:minute and presses the button. */
	static void pickTime(PreventDisturbActivity screen, int row, int hour, int minute, int button) {
		screen.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(button).performClick();
	}

	static String text(PreventDisturbActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void setQuietHours() {
		PreventDisturbActivity screen = fromSettings();
		assertTrue(((CheckBox) screen.findViewById(R.id.cb_no_disturb)).isChecked());
		assertEquals("23:00", text(screen, R.id.tv_start_time));
		pickTime(screen, R.id.rl_start_time, 22, 30, DialogInterface.BUTTON_POSITIVE);
		pickTime(screen, R.id.rl_end_time, 6, 5, DialogInterface.BUTTON_POSITIVE);
		assertEquals("22:30", text(screen, R.id.tv_start_time));
		assertEquals("06:05", text(screen, R.id.tv_end_time));
		// what the new-message notifications read
		assertEquals(22 * 60 + 30, SharedPreferencesHelper.getInt("start_time_minute", 0));
		assertEquals(6 * 60 + 5, SharedPreferencesHelper.getInt("end_time_minute", 0));
		assertTrue(SharedPreferencesHelper.getBoolean("open_prevent_disturb", false));
		assertEquals("06:05", text(fromSettings(), R.id.tv_end_time));
	}

	@Test
	public void cancelledPickAndSwitchedOff() {
		PreventDisturbActivity screen = fromSettings();
		String start = text(screen, R.id.tv_start_time);
		pickTime(screen, R.id.rl_start_time, 1, 15, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(start, text(screen, R.id.tv_start_time));

		screen.findViewById(R.id.rl_no_disturb).performClick();
		assertFalse(SharedPreferencesHelper.getBoolean("open_prevent_disturb", true));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_choice).getVisibility());
		screen = fromSettings();
		assertFalse(((CheckBox) screen.findViewById(R.id.cb_no_disturb)).isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_choice).getVisibility());
		screen.findViewById(R.id.rl_no_disturb).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_choice).getVisibility());
	}
}
