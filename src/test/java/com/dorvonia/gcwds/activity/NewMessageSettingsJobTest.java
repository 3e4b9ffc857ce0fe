package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** New-message settings from Settings: notifications off (the sound and vibrate rows go) and on, sound, vibrate; kept. */
@RunWith(AppTestRunner.class)
public class NewMessageSettingsJobTest {

	static NewmessageSetActivity fromSettings() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_switch_notification).performClick();
		return Robolectric.buildActivity(NewmessageSetActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	@Test
	public void notificationsSoundVibrate() {
		NewmessageSetActivity screen = fromSettings();
		assertTrue(((CheckBox) screen.findViewById(R.id.cb_new_message)).isChecked());
		screen.findViewById(R.id.rl_new_message).performClick();
		assertFalse(SettingManager.getInstance().getMsgNotification());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_switch).getVisibility());

		screen = fromSettings();
		assertFalse("kept for the next visit", ((CheckBox) screen.findViewById(R.id.cb_new_message)).isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_switch).getVisibility());
		screen.findViewById(R.id.rl_new_message).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_switch).getVisibility());
		assertTrue(SettingManager.getInstance().getMsgNotification());

		screen.findViewById(R.id.rl_switch_voice).performClick();
		screen.findViewById(R.id.rl_switch_vibrate).performClick();
		assertFalse("sound on by default, now off", SettingManager.getInstance().getMsgSound());
		assertTrue("vibrate off by default, now on", SettingManager.getInstance().getSettingMsgVibrate());
		assertFalse(((CheckBox) fromSettings().findViewById(R.id.cb_switch_voice)).isChecked());
	}
}
