/*
 * Shows the current user's sign-in calendar for the current month. onCreate fills the header texts
 * from the cached CurrentUser and starts a signin request. On a successful reply the record layout
 * replaces the error layout, and initRecordDate marks each day from the start date through today
 * on the KCalendar. Any failure shows the error layout, which becomes a tap-to-retry area. The
 * handler only hides the progress indicator and is bound to the main looper, so both callback
 * paths post to it.
 */
package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.DanceRecord;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.util.DateConvertUtil;
import com.dorvonia.gcwds.view.KCalendar;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsSingin;
import com.dorvonia.protocol.message.ScSignin;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DanceRecordActivity extends BaseActivity {
    public static final String TAG = "DanceRecordActivity";

    private KCalendar calendar;
    private TextView month_text,
                     logindays_text,
                     percent_text,
                     userinfo;
    
    /**
     * The last successful server reply; null until one arrives, and the date helpers read its
     * reg_time and days.
     */
    private ScSignin signin;
    
    private SecondaryTitleBarView titlebar;
    
    private RelativeLayout rlDanceRecord, rlDanceRecordError;
    
    private List<DanceRecord> ilist = new ArrayList<DanceRecord>();
    
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
     
        getExpFromServer();

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 (January gives 1).
        month_text.setText((cal.get(Calendar.MONTH) + 1) + getString(R.string.month));
        userinfo.setText(CurrentUser.getUser().getNickname() + getString(R.string.current_month_sign_recode));
        // These values come from the cached user, not from the signin reply.
        logindays_text.setText("" + CurrentUser.getUser().experience);
        percent_text.setText(CurrentUser.getUser().levelPosition + "%");
    }

    @Override
    public void findViewById() {
        titlebar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
        calendar = (KCalendar) findViewById(R.id.calendar);
        month_text = (TextView) findViewById(R.id.month_text);
        logindays_text = (TextView) findViewById(R.id.logindays_text);
        percent_text = (TextView) findViewById(R.id.percent_text);
        userinfo = (TextView) findViewById(R.id.userinfo);
        
        rlDanceRecord = (RelativeLayout) findViewById(R.id.rl_dance_record_normal);
        rlDanceRecordError = (RelativeLayout) findViewById(R.id.fl_dance_record_error);
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_dance);
    }
    
    @Override
    public void setListener() {
        titlebar.setLeftListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                DanceRecordActivity.this.finish();
            }
        });
    }
    
    private void initRecordDate() {
        // With no reply, or no signed-in days, the calendar stays unmarked.
        if (null == signin || null == signin.days || signin.days.size() <= 0) {
            
        } else {
            String startDate = getStartDate();
            String currentDate = DateConvertUtil.getStringByFormat(
                    new Date(), "yyyy-MM-dd HH:mm:ss");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date dBegin = null, dEnd = null;

            try {
                dBegin = df.parse(startDate);
                // currentDate carries a time part, but SimpleDateFormat.parse(String) ignores the
                // text after the pattern, so dEnd is today at midnight, matching dBegin's day
                // precision. A null startDate makes parse throw; the catch absorbs it and the null
                // check below returns.
                dEnd = df.parse(currentDate);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            if (null == dBegin || null == dEnd) {
                return;
            }

            List<Date> dList = getDatesBetweenTwoDate(dBegin, dEnd);
            List<String> dsList = dateListToStringList(dList);
            List<String> lList = getLoginList();
            
            for (int i = 0; i < dsList.size(); i++) {
                DanceRecord item = new DanceRecord();
                item.date = dsList.get(i);
                // the last entry is today, always marked as signed in
                if (lList.contains(dsList.get(i)) || (i == dsList.size() - 1)) {
                    // 1 means signed in and 2 means not. Example: the start is day 1, today is day
                    // 5 and days holds 3. Then days 3 and 5 get 1, and days 1, 2 and 4 get 2.
                    item.isLogin = 1;
                } else {
                    item.isLogin = 2;
                }
                ilist.add(item);
            }
            
            calendar.addLoginMarks(ilist, 0);
        }
    }
    
    /**
     * Returns the registration time when its first seven characters (yyyy-MM) match the current
     * month, otherwise day 01 of the current month. A reg_time from an earlier month gives the
     * current prefix plus "-01". Returns null when there is no reply or reg_time is empty.
     */
    private String getStartDate() {
        String reg_time = null;
        String currentDate = DateConvertUtil.getStringByFormat(
                new Date(), "yyyy-MM-dd HH:mm:ss");
        if (null == signin || TextUtils.isEmpty(signin.reg_time)) { 
        } else {
            if (signin.reg_time.substring(0, 7).equals(
                    currentDate.substring(0, 7))) {
                
                reg_time = signin.reg_time;
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(currentDate.substring(0, 7) + "-01");
                reg_time = sb.toString(); 
            }
        }
        return reg_time;
    }
    
    /**
     * Returns beginDate, every following day strictly before endDate, then endDate, so both ends
     * are included. Begin day 1 and end day 4 give days 1, 2, 3, 4. When begin equals end, the
     * same date appears twice.
     */
    private List<Date> getDatesBetweenTwoDate(Date beginDate, Date endDate) {
        List<Date> lDate = new ArrayList<Date>();
        lDate.add(beginDate);// 把开始时间加入集合
        Calendar cal = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        cal.setTime(beginDate);
        boolean bContinue = true;
        while (bContinue) {
            // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
            cal.add(Calendar.DAY_OF_MONTH, 1);
            // 测试此日期是否在指定日期之后
            if (endDate.after(cal.getTime())) {
                lDate.add(cal.getTime());
            } else {
                break;
            }
        }
        lDate.add(endDate);// 把结束时间加入集合
        return lDate;
    }
    
    /**
     * Returns null rather than an empty list for null or empty input. The list from
     * getDatesBetweenTwoDate always holds at least two dates, so initRecordDate never receives
     * null here.
     */
    private List<String> dateListToStringList(List<Date> dList) {
        List<String> dsList = new ArrayList<String>();
        if (null == dList || dList.size() <= 0) {
            dsList = null;
        } else {
            for (int i = 0; i < dList.size(); i++) {
                dsList.add(DateConvertUtil.getStringByFormat(
                        dList.get(i), "yyyy-MM-dd"));
            }
        }
        return dsList;
    }
    
    /**
     * Treats each entry of signin.days as a day of the current month and adds zero padding: 7
     * becomes the yyyy-MM prefix plus "-07", 15 becomes the prefix plus "-15". The strings then
     * compare equal to those from dateListToStringList. Needs signin.days to be non-null, which
     * initRecordDate checks first.
     */
    private List<String> getLoginList() {
        List<String> list = new ArrayList<String>();
        String currentDate = DateConvertUtil.getStringByFormat(
                new Date(), "yyyy-MM-dd");

        for (int i = 0; i < signin.days.size(); i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(currentDate.subSequence(0, 7));
            if (signin.days.get(i) < 10) {
                sb.append("-0" + String.valueOf(signin.days.get(i)));
            } else {
                sb.append("-" + String.valueOf(signin.days.get(i)));
            }
            
            list.add(sb.toString());
        }
        return list;
    }

    private void getExpFromServer() {
        CsSingin in = new CsSingin();
        in.setUserId(CurrentUser.getId());
        in.setSid(CurrentUser.getSessionId());
        UserService.signin(in, new ServiceCallback<ScSignin>() {

            @Override
            public void onSuccess(ScSignin obj) {
                handler.sendEmptyMessage(0);
                // Any value other than 1 is a failure, and the server's reason text is shown to
                // the user.
                if (1 == obj.success) {
                    signin = obj;
                    // The view changes and calendar marking are posted to the UI thread, since
                    // this method makes no assumption about which thread runs the callback.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            rlDanceRecordError.setVisibility(View.GONE);
                            rlDanceRecord.setVisibility(View.VISIBLE);
                            initRecordDate();
                        }
                    });
                } else {
                    networkError();
                    UserToast.show(obj.reason);
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String result) {
                networkError();
                // The 1000 ms delay keeps the progress visible for a second before it is hidden.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }
    
    /**
     * Each call re-attaches the retry listener. A tap shows progress and repeats the request,
     * whose callbacks hide the progress again.
     */
    private void networkError() {
        rlDanceRecord.setVisibility(View.GONE);
        rlDanceRecordError.setVisibility(View.VISIBLE);
        rlDanceRecordError.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showProgress(getString(R.string.wait_for_refresh));
                getExpFromServer();
            }
        });
    }
}
