/*
 * Registers a new account by phone number: it pre-fills the device's line number, requests an SMS
 * verification code, counts down on the code button, then submits the form and logs in before
 * opening the main screen. Network callbacks and the timer never touch views directly; they post
 * messages to a main-looper handler, which shows toasts, runs the countdown and navigates. The
 * sending flag stops a code request and a registration from overlapping, because both entry points
 * return early while it is set. The static times and retry fields carry the remaining seconds and
 * whether a code request has already finished.
 */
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

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.helper.StringHelper;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.manager.BootManager;
import com.dorvonia.gcwds.manager.LoginManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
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
	private SecondaryTitleBarView titlebar;
	/**
	 * Set just before a code or register request goes out and cleared in that request's onFinish;
	 * while true, getVerificationCode and register do nothing.
	 */
	private boolean sending;

	/**
	 * Handler message codes, kept distinct from MSG_SEND_SUCCESS (1) and MSG_SEND_FAILED (2)
	 * declared further down.
	 */
	private static final int MSG_TIMER = 201;
	private static final int MSG_REG_ERROR = 202;
	
	private Timer timer;
	/**
	 * times holds the countdown seconds taken from the server's time_remain and is decremented by
	 * the handler; retry becomes 1 once any code request finishes. Both are static, so they are
	 * shared by every instance of this screen.
	 */
	public static int times = 0;
	public static int retry = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		titlebar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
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

		// A line number longer than 11 characters, such as one with a country prefix, keeps only
		// its last 11. A null number, a missing service or a refused permission throws inside this
		// block and is only logged.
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
		// Back in the title bar goes to the welcome screen and closes this one, the same as
		// onBackPressed.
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

	/**
	 * Checks run in order: request in progress, phone format, then network. Each failed check
	 * shows a toast and returns before sending is set.
	 */
	public synchronized void getVerificationCode() {
		if (sending)
			return;
		if (!StringHelper.isMobile(etPhone.getText().toString())) {
			UserToast.show(this, getString(R.string.wrong_phone_number_style));
			return;
		}
		if (!NetworkHelper.isNetworkConnected()){
			UserToast.show(this, getString(R.string.check_your_network));
			return;
		}
		sending = true;
		CsSendCode in = new CsSendCode();
		// The first request leaves retry unset; later requests mark themselves as retries.
		if(retry == 1){
			in.setRetry(retry);
		}
		in.setMobile(etPhone.getText().toString());
		showProgress(getString(R.string.on_sending));
		RegisterService.sendcode(in, new ServiceCallback<ScSendCode>() {
			@Override
			public void onSuccess(ScSendCode result) {
				// On success a timer ticks at once and then every 1000 ms, posting MSG_TIMER each
				// time. The handler does the decrement; the timer thread only checks whether times
				// has reached 0 and then cancels itself. For example, time_remain 60 shows 59 at
				// once, then 58 a second later.
				if (1 == result.success) {
					times = result.time_remain;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Log.i("time", "time is :" + times);
							if (times <= 0) {
								timer.cancel();
								timer = null;
							} else {
								eventHandler.sendEmptyMessage(MSG_TIMER);
							}
						}
					}, 0, 1000);
				} else {
					// The server's reason travels in msg.obj; the handler falls back to a generic
					// text when it is null.
					Message msg = new Message();
					msg.what = MSG_SEND_FAILED;
					msg.obj = result.reason;
					eventHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFinish() {
				// Clearing sending here lets the button send again. Setting retry here means the
				// next request is flagged as a retry.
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

	/**
	 * Bound to the main looper so that toasts and view changes run on the UI thread, whether the
	 * message came from a service callback or the TimerTask thread.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_SUCCESS:
				UserToast.show(RegisterActivity.this, getString(R.string.register_success));
				BootManager.getInstance().goToMain(RegisterActivity.this, false);
				finish();
				break;
			// Shows the failure text and restores the code button to its clickable, blue state.
			case MSG_SEND_FAILED:
				if (msg.obj != null) {
					UserToast.show(RegisterActivity.this, msg.obj.toString());
				} else {
					UserToast.show(RegisterActivity.this, getString(R.string.send_msg_fail));
				}
				tvAuthCode.setText(getString(R.string.get_message_auth_code));
				tvAuthCode.setClickable(true);
				tvAuthCode.setBackgroundColor(getResources().getColor(R.color.color_54b9f9));
				break;
			// Example: times 3 becomes 2, so the button reads 2 plus the seconds label, turns grey
			// and unclickable, and the SMS tip appears. When the decrement reaches 0, the button
			// is restored and the tip is hidden.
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
					UserToast.show(RegisterActivity.this, msg.obj.toString());
				} else {
					UserToast.show(RegisterActivity.this, getString(R.string.register_fail));
				}
				break;
			}
		}
	};

	/**
	 * Validation order: phone format, a code of exactly 4 characters, a nickname of 1 to 20
	 * characters, a password of 6 to 32 characters with no spaces, then network. The first check
	 * that fails shows a toast and stops.
	 */
	public synchronized void register(){
		if (sending) return;
		if (!StringHelper.isMobile(etPhone.getText().toString())) {
			UserToast.show(this, getString(R.string.wrong_phone_number));
			return;
		}
		if (etAuthCode.getText().toString().length() != 4) {
			UserToast.show(this, getString(R.string.wrong_authcode));
			return;
		}
		if(etNickname.getText().toString().length()<1||etNickname.getText().toString().length()>20){
			UserToast.show(this, getString(R.string.nickname_limit));
			return;
		}
		if (etPassword.getText().toString().length()<6||etPassword.getText().toString().length()>32||
				etPassword.getText().toString().contains(" ")) {
			UserToast.show(this, getString(R.string.password_limit));
			return;
		}
		if(!NetworkHelper.isNetworkConnected()){
			UserToast.show(this, "网络不可用，请检查是否可以上网！");
			return;
		}
		sending = true;
		// Only this hash is sent as the password. It is declared final so the callbacks can store
		// it and reuse it for login.
		final String password_sha1 = EncryptionUtil.sha1Base64(etPassword.getText().toString());
		CsRegister in = new CsRegister();
		in.setMobile(etPhone.getText().toString());
		in.setAuthcode(etAuthCode.getText().toString());
		in.setNickname(etNickname.getText().toString());
		in.setTeam(etTeam.getText().toString());
		in.setFrom("android");
		in.setChannel(SystemHelper.getChannel());
		in.setPassword(password_sha1);
		showProgress("正在注册，请稍候");
		RegisterService.submit(in, new ServiceCallback<ScRegister>() {
			@Override
			public void onSuccess(ScRegister result) {
				// After the password hash, logged-in flag and user record are stored, the listed
				// ids are checked. Every outcome of that check goes on to loginHX, so a failed
				// check never blocks login.
				if (1 == result.success) {
					CurrentUser.setPassword(password_sha1);
					CurrentUser.setLogin(true);
					CurrentUser.save(result.user);
					ArrayList<String> publicUsers = new ArrayList<String>();
					publicUsers.add("528");
					publicUsers.add("530");
					publicUsers.add("578");
					UserManager.getInstance().checkUser(publicUsers, new LoadUserInformationListener() {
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
							loginHX(CurrentUser.getId(), password_sha1);
						}
					});
				} else {
					// The server's error text is appended to the failure prefix and shown by the
					// handler.
					Message msg = new Message();
					msg.what = MSG_REG_ERROR;
					msg.obj = "注册失败：" + result.error;
					eventHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFinish() {
				// Releases the guard and hides the progress dialog, then runs the base callback's
				// onFinish.
				sending = false;
				hideProgress();
				super.onFinish();
			}
	
			@Override
			public void onFail(String url, ProtocolException e, String resp) {
				// The exception message is appended so the toast shows why the request failed.
				Message msg = new Message();
				msg.what = MSG_REG_ERROR;
				msg.obj = "注册失败，请检查是否可以上网: " + e.getMessage();
				eventHandler.sendMessage(msg);

			}

		});
	}
	/**
	 * Swaps the registration progress text for a login one. The first argument it receives is the
	 * stored user id from CurrentUser.
	 */
	private void loginHX(String mobile, String password_sha1) {
		hideProgress();
		showProgress("正在登录");
		LoginManager.getInstance().loginHX(mobile, password_sha1, new CompleteListener() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "Login success");
				// Times how long goToMain takes and logs it.
				long start = System.currentTimeMillis();
				BootManager.getInstance().goToMain(RegisterActivity.this, false);
				Log.i(TAG, "Login success in: " + (System.currentTimeMillis() - start));
				hideProgress();
				finish();
			}

			@Override
			public void onFail(String error) {
				// On login failure the error is shown and this screen stays open.
				UserToast.show(RegisterActivity.this, error);
				hideProgress();
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The timer is copied to a local because the timer thread may set the field to null at any
		// moment. Cancelling it and removing pending MSG_TIMER messages stops the handler from
		// updating views after destroy.
		Timer t = timer;
		if (t != null) {
			t.cancel();
		}
		eventHandler.removeMessages(MSG_TIMER);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the welcome screen rather than the previous activity, matching the title
		// bar's left button.
		Intent intent = new Intent(getApplicationContext(),WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
}
