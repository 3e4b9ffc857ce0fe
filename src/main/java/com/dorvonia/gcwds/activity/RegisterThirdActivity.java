/*
 * Runs the last registration step: on open it sends the collected RegisterInfo as a pre-submit,
 * which asks the server to text a verification code to the phone number, and then lets the user
 * type that code to finish. Service callbacks post their results to eventHandler on the main
 * looper, which drives the retry countdown and stores the pre-submit reply. retry() and register()
 * both depend on that stored reply for the pre-user id. A successful final submit saves the
 * returned user as the logged-in user, preloads a fixed set of user ids and moves to the splash
 * screen. Back returns to the second step with the same RegisterInfo.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.RegisterInfo;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.helper.StringHelper;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.manager.BootManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsRegisterPreSubmit;
import com.dorvonia.protocol.message.CsRegisterResendCode;
import com.dorvonia.protocol.message.CsRegisterSubmit3;
import com.dorvonia.protocol.message.LoginUser;
import com.dorvonia.protocol.message.ScRegisterPreSubmit;
import com.dorvonia.protocol.message.ScRegisterResendCode;
import com.dorvonia.protocol.message.ScRegisterSubmit3;
import com.dorvonia.protocol.service.RegisterService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;

public class RegisterThirdActivity extends BaseActivity {
	private final static String TAG = "RegisterThirdActivity";
	/**
	 * Passed in under the "register_info" extra; without it the activity finishes at once. Each
	 * request here sends its password hashed with sha1Base64, not as typed.
	 */
	private RegisterInfo registerInfo;
	/**
	 * Set only when eventHandler handles MESSAGE_SEND_SMS_SUCCESS for a pre-submit reply, not in
	 * the callback itself, whose parameter shares this name. While it is null, retry() repeats the
	 * whole pre-submit and register() does nothing.
	 */
	private ScRegisterPreSubmit registerPreSubmit;

	/**
	 * Message codes for eventHandler; the values only need to differ from each other.
	 */
	private final static int MESSAGE_COUNTDOWN = 205;
	private final static int MESSAGE_REQUEST_VERIFICATION_CODE_ERROR = 202;
	private final static int MESSAGE_SEND_SMS_SUCCESS = 206;
	private final static int MESSAGE_SEND_SMS_FAIL = 207;

	private SecondaryTitleBarView titleBar;
	private TextView tvNumber, tvRetry, tvCountdown;
	private EditText etCode;
	private Button buttonComplate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerInfo = (RegisterInfo) getIntent().getSerializableExtra(
				"register_info");
		// With no registration data there is nothing to send, so the screen closes. Otherwise the
		// code request starts at once, under a progress dialog that submit() hides on each of its
		// outcomes.
		if (registerInfo == null) {
			finish();
		} else {
			showProgress(getString(R.string.on_sending));
			submit();
		}
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_register_step_third);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		tvNumber = (TextView) findViewById(R.id.tv_phone_number);
		tvRetry = (TextView) findViewById(R.id.tv_retry);
		tvCountdown = (TextView) findViewById(R.id.tv_countdown);
		etCode = (EditText) findViewById(R.id.et_auth_code);
		buttonComplate = (Button) findViewById(R.id.button_complate);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retry();
			}
		});
		// The finish button is enabled only while the code field has text; register() itself does
		// not check the code.
		etCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					buttonComplate.setEnabled(false);
				} else {
					buttonComplate.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		buttonComplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * Bound to the main looper, so service callbacks post here and all view changes happen on the
	 * UI thread.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REQUEST_VERIFICATION_CODE_ERROR:
				tvRetry.setEnabled(true);
				break;
			// Self-repeating countdown: each message shows the number and reposts itself one
			// second later with one less. Starting from 60, the text runs from 60 down to 0, and
			// about 61 seconds later the message with -1 arrives and re-enables the retry link.
			case MESSAGE_COUNTDOWN:
				int time = (Integer) msg.obj;
				if (time >= 0) {
					tvCountdown.setVisibility(View.VISIBLE);
					tvCountdown.setText(String.format(
							getString(R.string.countdown_verification_code),
							time));
					tvRetry.setEnabled(false);
					tvRetry.setTextColor(Color.parseColor("#aaaaaa"));
					tvRetry.setText(R.string.authcode_prompt);
					Message message = eventHandler.obtainMessage(
							MESSAGE_COUNTDOWN, --time);
					sendMessageDelayed(message, 1000);
				} else {
					tvRetry.setEnabled(true);
					tvRetry.setTextColor(Color.parseColor("#54b9f9"));
					tvRetry.setText(R.string.unaccept_authcode);
				}
				break;
			// Both the first pre-submit reply and a resend reply arrive here. Only the pre-submit
			// reply is stored, because it carries the pre-user id that later requests need. A
			// remaining time of zero or less skips the countdown and enables retry at once.
			case MESSAGE_SEND_SMS_SUCCESS:
				int countdown = 0;
				if (msg.obj instanceof ScRegisterPreSubmit) {
					registerPreSubmit = (ScRegisterPreSubmit) msg.obj;
					countdown = registerPreSubmit.getTimeRemain();
				} else if (msg.obj instanceof ScRegisterResendCode) {
					ScRegisterResendCode scRegisterResendCode = (ScRegisterResendCode) msg.obj;
					countdown = scRegisterResendCode.getTimeRemain();
				}
				if (countdown > 0) {
					Message message = eventHandler.obtainMessage(
							MESSAGE_COUNTDOWN, countdown);
					sendMessage(message);
				} else {
					tvRetry.setTextColor(Color.parseColor("#aaaaaa"));
					tvRetry.setText(R.string.unaccept_authcode);
					tvRetry.setEnabled(true);
				}
				// Colors the text from the first occurrence of the phone number's first character
				// to the end. Any exception from formatting or from the span index is only logged,
				// so a countdown that has already started keeps running.
				try {
					String template = getString(R.string.authcode_has_send);
					String msgText = String.format(template,
							registerInfo.getPhoneNumber());
					SpannableStringBuilder style = new SpannableStringBuilder(
							msgText);
					ForegroundColorSpan phoneSpan = new ForegroundColorSpan(
							Color.parseColor("#54b9f9"));
					style.setSpan(
							phoneSpan,
							msgText.indexOf(registerInfo.getPhoneNumber()
									.charAt(0)), msgText.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					tvNumber.setVisibility(View.VISIBLE);
					tvNumber.setText(style);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				break;
			// The request succeeded but the SMS did not go out, so there is no countdown and retry
			// is available immediately.
			case MESSAGE_SEND_SMS_FAIL:
				tvRetry.setTextColor(Color.parseColor("#aaaaaa"));
				tvRetry.setText(R.string.unaccept_authcode);
				tvRetry.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the running countdown and any pending results so nothing ticks while stopped; the
		// -1 message then leaves the retry link enabled.
		eventHandler.removeCallbacksAndMessages(null);
		// 倒计时停了, 回来时可以重新获取
		eventHandler.sendMessage(eventHandler.obtainMessage(MESSAGE_COUNTDOWN, -1));
	}

	@Override
	public void onBackPressed() {
		// Goes to the second step explicitly, carrying the same RegisterInfo, and then closes this
		// screen.
		Intent intent = new Intent(this, RegisterSecondActivity.class);
		intent.putExtra("register_info", registerInfo);
		startActivity(intent);
		finish();
	}

	/**
	 * Requests a new code. With no stored pre-submit reply, the whole pre-submit is repeated;
	 * otherwise only a resend is requested, identified by the pre-user id and the hashed password.
	 */
	public void retry() {
		showProgress(getString(R.string.on_sending));
		if (registerPreSubmit == null) {
			submit();
		} else {
			CsRegisterResendCode params = new CsRegisterResendCode();
			params.setPassword(EncryptionUtil.sha1Base64(registerInfo
					.getPassword()));
			params.setPreUserId(registerPreSubmit.getPreUserId());
			RegisterService.resendCode(params,
					new ServiceCallback<ScRegisterResendCode>() {

						@Override
						public void onSuccess(
								ScRegisterResendCode registerResendCode) {
							Console.d(TAG, "ScRegisterResendCode is "
									+ registerResendCode);
							// success is the outcome of the request and sms_success the outcome of
							// the text message. A failed request only shows the server error and
							// leaves the retry link as it was.
							if (registerResendCode.success) {
								if (registerResendCode.sms_success) {
									Message message = eventHandler
											.obtainMessage(
													MESSAGE_SEND_SMS_SUCCESS,
													registerResendCode);
									eventHandler.sendMessage(message);
								} else {
									Message message = eventHandler
											.obtainMessage(MESSAGE_SEND_SMS_FAIL,
													registerResendCode);
									eventHandler.sendMessage(message);
								}
							} else {
								UserToast.show(registerResendCode.error);
							}
							// hideProgress can run here and again from onFinish for the same
							// request.
							hideProgress();
						}

						@Override
						public void onFinish() {
							hideProgress();
						}

						@Override
						public void onFail(String url, ProtocolException e,
								String result) {
							hideProgress();
							UserToast.show(e.getMessage());
						}
					});
		}
	}

	/**
	 * Checks the phone format and connectivity first; each early return hides the progress dialog
	 * that the caller showed.
	 */
	public void submit() {
		if (!StringHelper.isMobile(registerInfo.getPhoneNumber())) {
			UserToast.show(getString(R.string.wrong_phone_number_style));
			hideProgress();
			return;
		}
		if (!NetworkHelper.isNetworkConnected()) {
			UserToast.show(getString(R.string.check_your_network));
			hideProgress();
			return;
		}
		// Builds the request from the RegisterInfo fields; the inviter id is set only when an
		// invite number was entered.
		CsRegisterPreSubmit params = new CsRegisterPreSubmit();
		params.setNickname(registerInfo.getName());
		params.setPassword(EncryptionUtil.sha1Base64(registerInfo.getPassword()));
		params.setSex(registerInfo.getSex());
		params.setBirthday(registerInfo.getBirthday());
		params.setMobile(registerInfo.getPhoneNumber());
		params.setPortrait(registerInfo.getAvatarUri());
		if (!TextUtils.isEmpty(registerInfo.getInviteNumber())) {
			params.setInviterId(registerInfo.getInviteNumber());
		}
		Console.d(TAG, "CsRegisterPreSubmit is " + params.toString());
		RegisterService.preSubmit(params,
				new ServiceCallback<ScRegisterPreSubmit>() {

					@Override
					public void onSuccess(ScRegisterPreSubmit registerPreSubmit) {
						Console.d(TAG, "ScRegisterPreSubmit is "
								+ registerPreSubmit);
						// A rejected request re-enables the retry link through
						// MESSAGE_REQUEST_VERIFICATION_CODE_ERROR and shows the server error.
						if (registerPreSubmit.success) {
							if (registerPreSubmit.sms_success) {
								Message message = eventHandler.obtainMessage(
										MESSAGE_SEND_SMS_SUCCESS, registerPreSubmit);
								eventHandler.sendMessage(message);
							} else {
								Message message = eventHandler.obtainMessage(
										MESSAGE_SEND_SMS_FAIL, registerPreSubmit);
								eventHandler.sendMessage(message);
							}
						} else {
							Message message = eventHandler
									.obtainMessage(MESSAGE_REQUEST_VERIFICATION_CODE_ERROR);
							eventHandler.sendMessage(message);
							UserToast.show(registerPreSubmit.getError());
						}
						hideProgress();
					}

					@Override
					public void onFinish() {
						Console.d(TAG, "onFinish");
						hideProgress();
					}

					@Override
					public void onFail(String url, ProtocolException e,
							String result) {
						Console.d(TAG, "onFail error is " + result);
						Message message = eventHandler
								.obtainMessage(MESSAGE_REQUEST_VERIFICATION_CODE_ERROR);
						eventHandler.sendMessage(message);
						hideProgress();
						// Only a non-empty raw result is shown to the user; otherwise the failure
						// is just logged above.
						if (!TextUtils.isEmpty(result)) {
							UserToast.show(result);
						}
					}
				});
	}

	/**
	 * Completes registration with the typed code. With no network it only shows a toast. With no
	 * stored pre-submit reply it returns silently, because there is no pre-user id to send.
	 */
	public void register() {
		if (!NetworkHelper.isNetworkConnected()) {
			UserToast.show(getString(R.string.network_unavailable));
			return;
		}
		if (registerPreSubmit != null) {
			showProgress(getString(R.string.registering_please_wait));
			CsRegisterSubmit3 params = new CsRegisterSubmit3();
			params.setPreUserId(registerPreSubmit.getPreUserId());
			params.setSmsCode(etCode.getText().toString());
			params.setFrom("android");
			params.setChannel(SystemHelper.getChannel());
			RegisterService.submit3(params,
					new ServiceCallback<ScRegisterSubmit3>() {

						@Override
						public void onSuccess(
								ScRegisterSubmit3 registerSubmit3) {
							Console.d(TAG, "ScRegisterSubmit3 is "
									+ registerSubmit3);
							try {
								// On success the returned user becomes the logged-in user: the id,
								// session id, mobile and hashed password are stored before
								// CurrentUser.save.
								if (registerSubmit3.getSuccess()) {
									LoginUser user = registerSubmit3.getUser();
									Console.d(TAG, "LoginUser is " + user);
									// 写入用户信息
									CurrentUser.setId(user.getId());
									CurrentUser.setSessionId(user.getSid());
									CurrentUser.setMobile(user.getMobile());
									CurrentUser
											.setPassword(EncryptionUtil
													.sha1Base64(registerInfo
															.getPassword()));
									CurrentUser.setLogin(true);
									CurrentUser.save(user);

									// public accounts to preload
									ArrayList<String> ids = new ArrayList<String>();
									ids.add("528");
									ids.add("530");
									ids.add("578");
									ids.add("4");
									// Checks fixed user ids before leaving. Every outcome ends the
									// same way, closing this screen and opening the splash screen,
									// so a preload failure does not block a finished registration.
									UserManager.getInstance().checkUser(ids,
											new LoadUserInformationListener() {

												@Override
												public void onSuccess() {
													hideProgress();
													finish();
													BootManager
															.getInstance()
															.toSplashActivity(
																	RegisterThirdActivity.this);
												}

												@Override
												public void onNothing() {
													hideProgress();
													finish();
													BootManager
															.getInstance()
															.toSplashActivity(
																	RegisterThirdActivity.this);
												}

												@Override
												public void onError() {
													Console.d(TAG,
															"check public number user error.");
													// Errors are only logged and then handled like
													// onNothing.
													onNothing();
												}
											});

								} else {
									UserToast.show(registerSubmit3.error);
								}
							} catch (Exception e) {
								Console.printStackTrace(e);
							}
						}

						@Override
						public void onFinish() {
							hideProgress();
						}

						@Override
						public void onFail(String url, ProtocolException error,
								String result) {
							hideProgress();
							// Appends the raw result text after the localized failure message.
							UserToast.show(getString(R.string.register_fail)
									+ ", Result is " + result);
						}
					});
		}

	}
}
