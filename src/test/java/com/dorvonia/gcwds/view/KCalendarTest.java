package com.dorvonia.gcwds.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.DanceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The dance-record calendar marks the days given as signed in or missed, this month only. */
@RunWith(AppTestRunner.class)
public class KCalendarTest {

	static DanceRecord record(String date, int isLogin) {
		DanceRecord r = new DanceRecord();
		r.date = date;
		r.isLogin = isLogin;
		return r;
	}

	/** The background of the day's cell (0: none), or -1 when the month shows no such day. */
	static int mark(KCalendar calendar, String date) {
		View cell = calendar.findViewWithTag(date);
		if (cell == null)
			return -1;
		return cell.getBackground() == null ? 0 : shadowOf(cell.getBackground()).getCreatedFromResId();
	}

	@Test
	public void marksTheGivenSignInDays() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		String today = f.format(day.getTime());
		day.set(Calendar.DAY_OF_MONTH, 1);
		String[] dates = new String[4];
		for (int i = 0; i < 4; i++, day.add(Calendar.DAY_OF_MONTH, 1))
			dates[i] = f.format(day.getTime());
		day.add(Calendar.MONTH, 1);
		String nextMonth = f.format(day.getTime());

		KCalendar calendar = new KCalendar(RuntimeEnvironment.getApplication());
		List<DanceRecord> records = new ArrayList<>();
		records.add(record(dates[0], 1));
		records.add(record(dates[1], 2));
		records.add(record(dates[2], 0));
		records.add(record(nextMonth, 1));
		calendar.addLoginMarks(records, 0);

		assertEquals(R.drawable.ic_calendar_done, mark(calendar, dates[0]));
		assertEquals(R.drawable.ic_calendar_lost, mark(calendar, dates[1]));
		assertEquals(today.equals(dates[2]) ? R.drawable.ic_calendar_date_focused : 0, mark(calendar, dates[2]));
		assertEquals(-1, mark(calendar, nextMonth));
		assertEquals("1", ((TextView) calendar.findViewWithTag(dates[0])).getText().toString());
		if (!today.equals(dates[0]) && !today.equals(dates[1]))
			assertEquals(R.drawable.ic_calendar_date_focused, mark(calendar, today));
	}
}
