/*
 * Drives a phone-based password reset in two steps: getting a verification code and then
 * submitting a new password. A successful code request starts a Timer that ticks mHandler once per
 * second to count down on the code button. resetPassword() checks the phone number, code length,
 * password rules and confirmation locally, then sends the phone, code and a SHA-1 Base64 digest of
 * the password through ForgetManager. ForgetListener callbacks report results as Messages to
 * mHandler, where arg1 picks success or error. Every message, timer tick or result, also
 * decrements the shared countdown in times.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.helper.StringHelper;
import com.dorvonia.gcwds.listener.ForgetListener;
import com.dorvonia.gcwds.manager.ForgetManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码activity
 */
public class ForgetActivity extends BaseActivity {
    /**
     * 忘记密码成功 state 1
     */
    public static final int MESSAGE_SUCCESS = 1;
    /**
     * 忘记密码出错 state 2
     */
    public static final int MESSAGE_ERROR = 2;

    /**
     * The same field is reused by every callback to hold the message most recently obtained from
     * mHandler.
     */
    private Message message;

    // 定时器
    private Timer timer;
    // 用于记录倒计时时间
    private int times;
    private EditText etPhone; // 手机号码输入框
    private EditText etVerificationCode; // 验证码
    private EditText etPassword; // 第一次密码
    // 第二次密码
    private EditText etPasswordAgain;

    private TextView tvReset;

    private TextView tvVerificationCode;

    // 头部导航栏
    private SecondaryTitleBarView titlebar;

    /**
     * 获取验证码时传给服务器的重试标记
     */
    public static int retry = 0;

    /**
     * 倒计时并处理结果消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message lowers times by one. Starting from 60, the first tick shows 59 seconds
            // and keeps the button disabled. At 0 the button shows its original label and can be
            // clicked again.
            times--;
            if (times > 0) {
                tvVerificationCode.setText(times + "秒");
                tvVerificationCode.setEnabled(false);
            } else {
                tvVerificationCode.setText("免费获取");
                tvVerificationCode.setEnabled(true);
            }
            // Timer ticks use sendEmptyMessage(0), so arg1 is 0 and only the countdown above runs.
            switch (msg.arg1) {
                case MESSAGE_SUCCESS:
                    UserToast.show("修改成功，请用新密码登陆");
                    // A successful reset sends the user to login and closes this screen.
                    Intent intent = new Intent(ForgetActivity.this,
                            LoginActivity.class);
                    ForgetActivity.this.startActivity(intent);
                    ForgetActivity.this.finish();
                    break;
                case MESSAGE_ERROR:
                    // The server's error text comes in msg.obj, and the code button is re-enabled
                    // so another code can be requested.
                    Toast.makeText(ForgetActivity.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    tvVerificationCode.setText("免费获取");
                    tvVerificationCode.setEnabled(true);
                default:
                    break;
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void findViewById() {
        titlebar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(this.getResources()
                .getString(R.string.find_password));
        // The left title text is cleared, so the back control shows no label.
        titlebar.setLeftText("");
        titlebar.hideRightImage();
        etPhone = (EditText) findViewById(R.id.phone_edit);
        etVerificationCode = (EditText) findViewById(R.id.authcode_edit);
        etPassword = (EditText) findViewById(R.id.password_edit);
        etPasswordAgain = (EditText) findViewById(R.id.password_again_edit);
        tvVerificationCode = (TextView) findViewById(R.id.btn_authcode);
        tvReset = (TextView) findViewById(R.id.reset_button);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_forget);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener() {
        titlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tvVerificationCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerificationCode();
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

    }

    /**
     * 获取验证码
     */
    public void getVerificationCode() {
        // The phone format is checked before the network so that bad input gets a specific
        // message.
        if (!StringHelper.isMobile(etPhone.getText().toString())) {
            Toast.makeText(this, "您输入的手机号格式有误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkHelper.isNetworkConnected()) {
            UserToast.show("网络不可用，请检查网络！");
            return;
        }
        // The static retry value goes with each request. It is 0 until the first successful
        // request stores the server's time value.
        ForgetManager.getVerificationCode(etPhone.getText().toString(), retry,
                new ForgetListener() {
                    public void onSuccessVerify(int times, int time) {
                        // Only the first success stores retry, and later successes keep that value
                        // because retry is static and outlives this screen.
                        if (retry == 0) {
                            retry = time;
                        }
                        // The parameter times shadows the field, so the field must be qualified to
                        // set the countdown start.
                        ForgetActivity.this.times = times;
                        // 每隔1000毫秒执行一次定时任务,倒计时用
                        timer = new Timer();
                        // The task runs on the Timer's own thread, so it only posts to mHandler,
                        // which updates the views on the thread that created it. It starts at once
                        // and repeats every 1000 ms.
                        timer.schedule(new TimerTask() {
                            public void run() {
                                // The timer stops itself once the handler has counted times down
                                // to zero.
                                if (ForgetActivity.this.times <= 0) {
                                    timer.cancel();
                                } else {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        }, 0, 1000);
                    }

                    public void onFail(String content) {
                        message = mHandler.obtainMessage();
                        message.arg1 = MESSAGE_ERROR;
                        message.obj = content;
                        mHandler.sendMessage(message);
                    }

                    public void onSuccessForget() {
                    }

                });
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        if (!StringHelper.isMobile(etPhone.getText().toString())) {
            UserToast.show("您输入的手机号格式有误");
            return;
        }
        if (etVerificationCode.getText().toString() == null
                || etVerificationCode.getText().toString().length() != 4) {
            UserToast.show("验证码只能是四位数字");
            return;
        }

        // The new password must be 6 to 32 characters with no space, so "abc 1234" is rejected.
        if (etPassword.getText().toString() == null
                || etPassword.getText().toString().length() < 6
                || etPassword.getText().toString().length() > 32
                || etPassword.getText().toString().contains(" ")) {
            UserToast.show("新密码只能在6-32位之间,并且不能有空格");
            return;
        }

        // The confirmation must match exactly, including case.
        if (!etPassword.getText().toString()
                .equals(etPasswordAgain.getText().toString())) {
            UserToast.show("两次输入的密码必须一致");
            return;
        }
        if (!NetworkHelper.isNetworkConnected()) {
            UserToast.show("网络不可用，请检查网络！");
            return;
        }

        ForgetManager.resetPassword(etPhone.getText().toString(),
                etVerificationCode.getText().toString(),
                EncryptionUtil.sha1Base64(etPassword.getText().toString()),
                new ForgetListener() {
                    public void onFail(String content) {
                        message = mHandler.obtainMessage();
                        message.arg1 = MESSAGE_ERROR;
                        message.obj = content;
                        mHandler.sendMessage(message);
                    }

                    public void onSuccessForget() {
                        message = mHandler.obtainMessage();
                        message.arg1 = MESSAGE_SUCCESS;
                        // A success message also decrements times in the handler before the
                        // switch.
                        mHandler.sendMessage(message);
                    }

                    public void onSuccessVerify(int times, int time) {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, and returning false stops the key from being handled
        // further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after a successful code request. Cancelling it keeps ticks from
        // reaching mHandler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
