package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.framework.CompleteListener;
import com.dorvonia.gcwds.listener.LoadUserInfoCompleteListener;
import com.dorvonia.gcwds.logic.BootLogic;
import com.dorvonia.gcwds.logic.LoginLogic;
import com.dorvonia.gcwds.logic.UserLogic;
import com.dorvonia.gcwds.util.AbStrUtil;
import com.dorvonia.gcwds.util.CommonUtils;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.util.SystemInfo;
import com.dorvonia.gcwds.view.SecondTitleBarView;
import com.dorvonia.protocol.message.CsRegister;
import com.dorvonia.protocol.message.CsSendCode;
import com.dorvonia.protocol.message.ScRegister;
import com.dorvonia.protocol.message.ScSendCode;
import com.dorvonia.protocol.service.RegisterService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = RegisterActivity.class.getSimpleName();

	private EditText etPhone; // 电话号码输入框
	private EditText etNickname;// 昵称
	private EditText etTeam;
	private EditText etAuthCode; // 验证码输入框
	private EditText etPassword; // 密码输入框
	private TextView tvAuthCode; // 获取验证码按钮
	private TextView tvSmsTips; 
	private TextView tvRegister; // 注册按钮
	private SecondTitleBarView titlebar;
	private boolean sending;

	private static final int MSG_TIMER = 201;
	private static final int MSG_REG_ERROR = 202;
	
	private Timer timer;
	public static int times = 0;
	public static int retry = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		titlebar = (SecondTitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(getResources().getString(R.string.register));
		titlebar.setLeftText(getResources().getString(R.string.back));
		titlebar.hideRightImage();
		etPhone = (EditText) findViewById(R.id.et_register_phone);
		etNickname = (EditText) findViewById(R.id.et_regidter_nickname);
		etTeam = (EditText) findViewById(R.id.et_register_team);
		etAuthCode = (EditText) findViewById(R.id.et_register_authcode);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		tvAuthCode = (TextView) findViewById(R.id.tv_register_authcode);
		tvRegister = (TextView) findViewById(R.id.tv_register_button);
		tvSmsTips = (TextView) findViewById(R.id.tv_sms_tips);

		try {
			TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String phone = phoneMgr.getLine1Number();
			if (phone.length() > 11) {
				phone = phone.substring(phone.length() - 11);
			}
			etPhone.setText(phone);
			etPhone.setSelection(0, 11);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void setListener() {
		titlebar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),WelcomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		tvAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerificationCode();
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	public synchronized void getVerificationCode() {
		if (sending)
			return;
		if (!AbStrUtil.isMobileNo(etPhone.getText().toString())) {
			SystemInfo.toast(this, getString(R.string.wrong_phone_number_style));
			return;
		}
		if (!CommonUtils.isNetworkConnected(DorvoniaApplication.getInstance())){
			SystemInfo.toast(this, getString(R.string.check_your_network));
			return;
		}
		sending = true;
		CsSendCode in = new CsSendCode();
		if(retry == 1){
			in.setRetry(retry);
		}
		in.setMobile(etPhone.getText().toString());
		showProgress(getString(R.string.on_sending));
		RegisterService.sendcode(in, new ServiceCallback<ScSendCode>() {
			@Override
			public void onSuccess(ScSendCode result) {
				if (1 == result.success) {
					times = result.time_remain;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Log.i("time", "time is :" + times);
							if (times == 0) {
								timer.cancel();
								timer = null;
							} else {
								eventHandler.sendEmptyMessage(MSG_TIMER);
							}
						}
					}, 0, 1000);
				} else {
					Message msg = new Message();
					msg.what = MSG_SEND_FAILED;
					msg.obj = result.reason;
					eventHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFinish() {
				retry = 1;
				hideProgress();
				sending = false;
			}
	
			@Override
			public void onFail(String url, ProtocolException e, String resp) {
				Message msg = new Message();
				msg.what = MSG_SEND_FAILED;
				msg.obj = getString(R.string.send_authcode_fail);
				eventHandler.sendMessage(msg);
			}
		});
	}

	private static final int MSG_SEND_SUCCESS = 1;
	private static final int MSG_SEND_FAILED = 2;

	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_SUCCESS:
				SystemInfo.toast(RegisterActivity.this, getString(R.string.register_success));
				BootLogic.getInstance().goToMain(RegisterActivity.this, false);
				finish();
				break;
			case MSG_SEND_FAILED:
				if (msg.obj != null) {
					SystemInfo.toast(RegisterActivity.this, msg.obj.toString());
				} else {
					SystemInfo.toast(RegisterActivity.this, getString(R.string.send_msg_fail));
				}
				tvAuthCode.setText(getString(R.string.get_message_auth_code));
				tvAuthCode.setClickable(true);
				tvAuthCode.setBackgroundColor(getResources().getColor(R.color.color_54b9f9));
				break;
			case MSG_TIMER:
				times--;
				if (times > 0) {
					tvAuthCode.setText(times + getString(R.string.second));
					tvAuthCode.setBackgroundColor(getResources().getColor(R.color.color_aaaaaa));
					tvAuthCode.setClickable(false);
					tvSmsTips.setVisibility(View.VISIBLE);
				}else{
					tvAuthCode.setText(getString(R.string.get_message_auth_code));
					tvAuthCode.setClickable(true);
					tvAuthCode.setBackgroundColor(getResources().getColor(R.color.color_54b9f9));
					tvSmsTips.setVisibility(View.GONE);
				}
				break;
			case MSG_REG_ERROR:
				if (msg.obj != null) {
					SystemInfo.toast(RegisterActivity.this, msg.obj.toString());
				} else {
					SystemInfo.toast(RegisterActivity.this, getString(R.string.register_fail));
				}
				break;
			}
		}
	};

	public synchronized void register(){
		if (sending) return;
		if (!AbStrUtil.isMobileNo(etPhone.getText().toString())) {
			SystemInfo.toast(this, getString(R.string.wrong_phone_number));
			return;
		}
		if (etAuthCode.getText().toString().length() != 4) {
			SystemInfo.toast(this, getString(R.string.wrong_authcode));
			return;
		}
		if(etNickname.getText().toString().length()<1||etNickname.getText().toString().length()>20){
			SystemInfo.toast(this, getString(R.string.nickname_limit));
			return;
		}
		if (etPassword.getText().toString().length()<6||etPassword.getText().toString().length()>32||
				etPassword.getText().toString().contains(" ")) {
			SystemInfo.toast(this, getString(R.string.password_limit));
			return;
		}
		if(!CommonUtils.isNetworkConnected(DorvoniaApplication.getInstance())){
			SystemInfo.toast(this, "网络不可用，请检查是否可以上网！");
			return;
		}
		sending = true;
		final String password_sha1 = EncryptionUtil.sha1Base64(etPassword.getText().toString());
		CsRegister in = new CsRegister();
		in.setMobile(etPhone.getText().toString());
		in.setAuthcode(etAuthCode.getText().toString());
		in.setNickname(etNickname.getText().toString());
		in.setTeam(etTeam.getText().toString());
		in.setFrom("android");
		in.setChannel(SystemInfo.getChannel());
		in.setPassword(password_sha1);
		showProgress("正在注册，请稍候");
		RegisterService.submit(in, new ServiceCallback<ScRegister>() {
			@Override
			public void onSuccess(ScRegister result) {
				if (1 == result.success) {
					CurrentUser.setPassword(password_sha1);
					CurrentUser.setLogin(true);
					LoginLogic.getInstance().save(result.user);
					ArrayList<String> publicUsers = new ArrayList<String>();
					publicUsers.add("528");
					publicUsers.add("530");
					publicUsers.add("578");
					UserLogic.getInstance().checkUser(publicUsers, new LoadUserInfoCompleteListener() {
						@Override
						public void onSuccess() {
							loginHX(CurrentUser.getId(), password_sha1);
						}
						@Override
						public void onNothing() {
							loginHX(CurrentUser.getId(), password_sha1);
						}
						@Override
						public void onError() {
						}
					});
				} else {
					Message msg = new Message();
					msg.what = MSG_REG_ERROR;
					msg.obj = "注册失败：" + result.error;
					eventHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFinish() {
				sending = false;
				hideProgress();
				super.onFinish();
			}
	
			@Override
			public void onFail(String url, ProtocolException e, String resp) {
				Message msg = new Message();
				msg.what = MSG_REG_ERROR;
				msg.obj = "注册失败，请检查是否可以上网: " + e.getMessage();
				eventHandler.sendMessage(msg);

			}

		});
	}
	private void loginHX(String mobile, String password_sha1) {
		hideProgress();
		showProgress("正在登录");
		LoginLogic.getInstance().loginHX(mobile, password_sha1, new CompleteListener() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "Login success");
				long start = System.currentTimeMillis();
				BootLogic.getInstance().goToMain(RegisterActivity.this, false);
				Log.i(TAG, "Login success in: " + (System.currentTimeMillis() - start));
				hideProgress();
				finish();
			}

			@Override
			public void onFail(String error) {
				SystemInfo.toast(RegisterActivity.this, error);
				hideProgress();
			}
		});
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(),WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
}
