/*
 * Edits the do-not-disturb setting, made up of an on/off switch plus a start and an end time, all
 * kept through SharedPreferencesHelper and read back by initData when the screen opens. Each
 * chosen time is written four ways: an HH:mm string for display, separate hour and minute ints
 * that seed the next picker, and total minutes since midnight. When nothing is stored, the switch
 * is on and the times are 23:00 and 07:00.
 */
package com.dorvonia.gcwds.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.dialog.DialogTimePicker;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;

import java.util.Calendar;

public class PreventDisturbActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "PreventDisturbActivit";

    /**
     * Total minutes since midnight, e.g. 23:00 is stored as 1380 and 07:30 as 450.
     */
    public static final String SHARED_KEY_START_TIME_MINUTE = "start_time_minute";
    public static final String SHARED_KEY_END_TIME_MINUTE = "end_time_minute";

    /**
     * Hour and minute are stored separately so the picker reopens at the last chosen time.
     */
    public static final String SHARED_KEY_START_HOUR = "start_hour";
    public static final String SHARED_KEY_START_MINUTE = "start_minute";
    public static final String SHARED_KEY_END_HOUR = "end_hour";
    public static final String SHARED_KEY_END_MINUTE = "end_minute";

    public static final String SHARED_KEY_OPEN_PREVENT_DISTURB = "open_prevent_disturb";
    /**
     * Display strings in HH:mm form, shown as-is by initData.
     */
    public static final String SHARED_KEY_START_TIME = "start_time";
    public static final String SHARED_KEY_END_TIME = "end_time";

    private SecondaryTitleBarView titleBar;
    private CheckBox cbPrevent;
    private RelativeLayout rlNoDisturb;
    private RelativeLayout rlStartTime;
    private RelativeLayout rlEndTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private LinearLayout llChoice;

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_prevent_disturb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // These defaults must match the ones onClick passes to showTimePickerDialog (23:00 and
        // 07:00), or the shown text and the picker's starting time would disagree before anything
        // is saved.
        cbPrevent.setChecked(SharedPreferencesHelper.getBoolean(SHARED_KEY_OPEN_PREVENT_DISTURB, true));
        tvStartTime.setText(SharedPreferencesHelper.getString(SHARED_KEY_START_TIME, "23:00"));
        tvEndTime.setText(SharedPreferencesHelper.getString(SHARED_KEY_END_TIME, "07:00"));
    }

    @Override
    public void findViewById() {
        titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
        cbPrevent = (CheckBox) findViewById(R.id.cb_no_disturb);
        rlNoDisturb = (RelativeLayout) findViewById(R.id.rl_no_disturb);
        rlStartTime = (RelativeLayout) findViewById(R.id.rl_start_time);
        rlEndTime = (RelativeLayout) findViewById(R.id.rl_end_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        llChoice = (LinearLayout) findViewById(R.id.ll_choice);
    }

    @Override
    public void setListener() {
        rlNoDisturb.setOnClickListener(this);
        rlStartTime.setOnClickListener(this);
        rlEndTime.setOnClickListener(this);
        cbPrevent.setOnCheckedChangeListener(this);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbPrevent) {
            setVisibleChange(isChecked);
        }
    }

    private void setVisibleChange(boolean isChecked) {
        // The switch is saved on every change, and the time rows are hidden while it is off.
        SharedPreferencesHelper.setBoolean(SHARED_KEY_OPEN_PREVENT_DISTURB, isChecked);
        if (isChecked) {
            llChoice.setVisibility(View.VISIBLE);
        } else {
            llChoice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rlNoDisturb) {
            // Tapping the row toggles the checkbox, which fires onCheckedChanged and so saves the
            // new state.
            cbPrevent.toggle();
        } else if (v == rlStartTime) {
            showTimePickerDialog(tvStartTime, SHARED_KEY_START_TIME, SHARED_KEY_START_TIME_MINUTE, SHARED_KEY_START_HOUR, SHARED_KEY_START_MINUTE, 23, 0);
        } else if (v == rlEndTime) {
            showTimePickerDialog(tvEndTime, SHARED_KEY_END_TIME, SHARED_KEY_END_TIME_MINUTE, SHARED_KEY_END_HOUR, SHARED_KEY_END_MINUTE, 7, 0);
        }
    }

    /**
     * tv is the row text to update, and the four keys name where the display string, minute total,
     * hour and minute are stored. The default hour and minute apply only when none has been saved
     * yet.
     */
    private void showTimePickerDialog(final TextView tv, final String key, final String keySumMinute, final String keyHour, final String keyMinute, int defaultHour, int defaultMinute) {
        final Calendar calendar = Calendar.getInstance();
        int hour = SharedPreferencesHelper.getInt(keyHour, defaultHour);
        int minute = SharedPreferencesHelper.getInt(keyMinute, defaultMinute);
        final DialogTimePicker timePickerDialog = new DialogTimePicker(PreventDisturbActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // All four values come from the same hourOfDay and minute: 7 and 5 give the text
                // 07:05, hour 7, minute 5 and total 425.
                tv.setText(format(hourOfDay) + ":" + format(minute));
                SharedPreferencesHelper.setInt(keyHour, hourOfDay);
                SharedPreferencesHelper.setInt(keyMinute, minute);
                SharedPreferencesHelper.setString(key, format(hourOfDay) + ":" + format(minute));
                SharedPreferencesHelper.setInt(keySumMinute, hourOfDay * 60 + minute);
            }
        }, hour, minute, true);
        timePickerDialog.setTitle(getString(R.string.set_time));
        timePickerDialog.setCanceledOnTouchOutside(true);
        // The negative button only cancels the dialog, so nothing is stored or shown.
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        timePickerDialog.cancel();
                    }
                });
        timePickerDialog.show();
    }

    private String format(int data) {
        // Pads single digits to two characters, e.g. 7 becomes 07 while 23 stays 23.
        return data < 10 ? "0" + data : "" + data;
    }
}
