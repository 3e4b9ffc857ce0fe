package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Dance record — this month's sign-in calendar with today signed in; an expired session shows the error panel, a tap retries. */
@RunWith(AppTestRunner.class)
public class DanceRecordJobTest {
	/** The background drawable of the calendar cell for this date, 0 when none. */
	private static int mark(View v, String date) {
		if (v instanceof TextView && date.equals(v.getTag()) && v.getBackground() != null)
			return shadowOf(v.getBackground()).getCreatedFromResId();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				int m = mark(((ViewGroup) v).getChildAt(i), date);
				if (m != 0)
					return m;
			}
		return 0;
	}

	@Test
	public void calendarAndRetry() {
		Accounts.loggedIn("13600000701");
		String sid = CurrentUser.getSessionId();
		CurrentUser.setSessionId("expired");
		DanceRecordActivity record = Robolectric.buildActivity(DanceRecordActivity.class).setup().get();
		assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", ((TextView) record.findViewById(R.id.month_text)).getText().toString());
		assertEquals("U0701本月的跳舞记录", ((TextView) record.findViewById(R.id.userinfo)).getText().toString());
		View error = record.findViewById(R.id.fl_dance_record_error);
		Ui.waitUntil("error panel", () -> error.getVisibility() == View.VISIBLE);

		CurrentUser.setSessionId(sid);
		error.performClick();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		View calendar = record.findViewById(R.id.calendar);
		Ui.waitUntil("today signed in", () -> mark(calendar, today) == R.drawable.ic_calendar_done);
		assertEquals(View.VISIBLE, record.findViewById(R.id.rl_dance_record_normal).getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}
}
