package com.dorvonia.gcwds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.DanceRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 当月日历：6行7列(周日开始)，每个日期格的tag为"yyyy-MM-dd"，签到的日期和漏签的日期以不同背景标记
 */
public class KCalendar extends LinearLayout {
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private final TextView[] cells = new TextView[ROWS * COLUMNS];
	/** 日期 -> 标记背景 */
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	private String today;

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		for (int row = 0; row < ROWS; row++) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (int column = 0; column < COLUMNS; column++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setTextColor(getResources().getColor(R.color.calendar_day_text));
				line.addView(cell, new LayoutParams(0, cellHeight, 1));
				cells[row * COLUMNS + column] = cell;
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		showMonth(Calendar.getInstance());
	}

	/** 显示某天所在的月份 */
	private void showMonth(Calendar day) {
		today = format.format(Calendar.getInstance().getTime());
		Calendar cal = (Calendar) day.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int month = cal.get(Calendar.MONTH);
		// 第一行从本月1日所在周的周日开始
		cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
		for (TextView cell : cells) {
			if (cal.get(Calendar.MONTH) == month) {
				cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				cell.setTag(format.format(cal.getTime()));
			} else {
				cell.setText("");
				cell.setTag(null);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		refreshMarks();
	}

	/**
	 * 标记签到记录：isLogin为1(已签到)的日期用id指定的背景(0为默认的签到背景)，为2(漏签)的日期用漏签背景
	 */
	public void addLoginMarks(List<DanceRecord> records, int id) {
		for (DanceRecord record : records) {
			if (record.isLogin == 1) {
				marks.put(record.date, id == 0 ? R.drawable.ic_calendar_done : id);
			} else if (record.isLogin == 2) {
				marks.put(record.date, R.drawable.ic_calendar_lost);
			}
		}
		refreshMarks();
	}

	private void refreshMarks() {
		for (TextView cell : cells) {
			Object date = cell.getTag();
			Integer mark = date == null ? null : marks.get(date);
			if (mark != null) {
				cell.setBackgroundResource(mark);
			} else if (today.equals(date)) {
				cell.setBackgroundResource(R.drawable.ic_calendar_date_focused);
			} else {
				cell.setBackgroundResource(0);
			}
		}
	}
}
