/*
 * Runs the first registration step, collecting a nickname, birthday, sex and optional invite
 * number into a RegisterInfo that is then passed to RegisterSecondActivity. When the Intent
 * carries a RegisterInfo with a birthday, its values are put back into the form; otherwise a new
 * empty one is made. Each input listener writes straight into registerInfo and then re-checks
 * whether Next may be enabled: the name must be non-blank, the birthday set and a sex chosen.
 * Birthdays come from a date dialog and are kept only for years 1920 to 2010.
 */
package com.dorvonia.gcwds.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.RegisterInfo;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.CancelableDatePickerDialog;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.Sex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegisterFirstActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

	public static final String TAG = "RegisterFirstActivity";
	public static final String INTENT_KEY_REGISTER_INFO = "register_info";

	private EditText etRegisterName;
	private TextView tvRegisterBirthday;
	private RelativeLayout rlRegisterBirthday;
	private RadioButton rbSexMan, rbSexWoman;
	private Button buttonNext;
	private SecondaryTitleBarView titlebar;// 标题栏
	private EditText etRegisterInviteNum;

	/**
	 * Shared by every listener and passed whole to the next step; it is never null once initData
	 * has run.
	 */
	private RegisterInfo registerInfo;
	private ImageButton ibClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initRadioButton() {
		// The selector is loaded twice so that each radio button holds its own Drawable object
		// with its own checked state.
		final Drawable drawable = getResources().getDrawable(
				R.drawable.selector_button_radio);
		final Drawable drawableWoman = getResources().getDrawable(
				R.drawable.selector_button_radio);
		// setCompoundDrawables draws a drawable at its current bounds, so a 20dp square is set
		// before attaching the drawable to the right side.
		drawable.setBounds(0, 0, UnitHelper.dip2px(this, 20),
				UnitHelper.dip2px(this, 20));
		drawableWoman.setBounds(0, 0, UnitHelper.dip2px(this, 20),
				UnitHelper.dip2px(this, 20));
		rbSexMan.setCompoundDrawables(null, null, drawable, null);
		rbSexWoman.setCompoundDrawables(null, null, drawableWoman, null);
	}

	private void initData() {
		initRadioButton();
		registerInfo = (RegisterInfo) getIntent().getSerializableExtra(
				INTENT_KEY_REGISTER_INFO);
		// Saved values are restored only when a birthday is present; a RegisterInfo with a name
		// but no birthday is discarded and replaced by a fresh one.
		if (registerInfo != null
				&& !TextUtils.isEmpty(registerInfo.getBirthday())) {
			if (TextUtils.isEmpty(registerInfo.getName())) {
				ibClear.setVisibility(View.GONE);
			} else {
				ibClear.setVisibility(View.VISIBLE);
				etRegisterName.setText(registerInfo.getName());
			}
			etRegisterInviteNum.setText(registerInfo.getInviteNumber());
			tvRegisterBirthday.setText(registerInfo.getBirthday());
			tvRegisterBirthday.setTextColor(getResources().getColor(
					R.color.black));
			// Any sex other than male, including null, ends up checking the woman button.
			if (Sex.male == registerInfo.getSex()) {
				rbSexMan.setChecked(true);
			} else {
				rbSexWoman.setChecked(true);
			}
		} else {
			ibClear.setVisibility(View.GONE);
			tvRegisterBirthday.setText(getString(R.string.birthday_hint));
			tvRegisterBirthday.setTextColor(Color.parseColor("#cccccc"));
			registerInfo = new RegisterInfo();
		}
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_register_step_first);
	}

	@Override
	public void findViewById() {
		etRegisterName = (EditText) findViewById(R.id.et_register_nickname);
		tvRegisterBirthday = (TextView) findViewById(R.id.tv_register_birthday);
		rlRegisterBirthday = (RelativeLayout) findViewById(R.id.rl_register_birthday);
		rbSexMan = (RadioButton) findViewById(R.id.rb_man);
		rbSexWoman = (RadioButton) findViewById(R.id.rb_woman);
		buttonNext = (Button) findViewById(R.id.button_next_step);
		titlebar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		etRegisterInviteNum = (EditText) findViewById(R.id.et_register_invite_number);
		ibClear = (ImageButton) findViewById(R.id.ib_clear);
	}

	@Override
	public void setListener() {

		titlebar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		rlRegisterBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 魅族手机关闭软键盘；
				String brand = Build.MANUFACTURER;
				// The manufacturer check is case-insensitive, so "Meizu" or "MEIZU" both hide the
				// soft keyboard before the dialog opens.
				if (!TextUtils.isEmpty(brand)
						&& brand.toLowerCase(Locale.getDefault()).contains(
								"meizu")) {
					Utils.hideSoftInput(getApplicationContext());
				}
				showDatepicker();
			}
		});

		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// registerInfo goes to the next step as a Serializable extra, and this activity is
				// finished so Back there does not return here.
				intent.putExtra(INTENT_KEY_REGISTER_INFO, registerInfo);
				intent.setClass(RegisterFirstActivity.this,
						RegisterSecondActivity.class);
				startActivity(intent);
				finish();
			}
		});

		rbSexMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The state is read from the button instead of isChecked; an uncheck event fails
				// this test and changes nothing.
				if (rbSexMan.isChecked()) {
					// The two buttons are kept mutually exclusive by hand, each one clearing the
					// other when it becomes checked.
					rbSexWoman.setChecked(false);
					registerInfo.setSex(Sex.male);
					// Same rule as for Next elsewhere: a birthday plus a name with at least one
					// non-space character.
					if (!TextUtils.isEmpty(registerInfo.getBirthday())
							&& registerInfo.getName() != null
							&& TextUtils.getTrimmedLength(registerInfo.getName()) > 0) {
						buttonNext.setEnabled(true);
					} else {
						buttonNext.setEnabled(false);
					}
				}
			}
		});

		rbSexWoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (rbSexWoman.isChecked()) {
					rbSexMan.setChecked(false);
					registerInfo.setSex(Sex.female);
					if (!TextUtils.isEmpty(registerInfo.getBirthday())
							&& registerInfo.getName() != null
							&& TextUtils.getTrimmedLength(registerInfo.getName()) > 0) {
						buttonNext.setEnabled(true);
					} else {
						buttonNext.setEnabled(false);
					}
				}
			}
		});

		etRegisterName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = etRegisterName.getText().toString();
				int length = (int) Utils.getLength(temp.trim());
				// The clear button is shown here but not hidden on empty text; only its own click
				// hides it.
				if (length > 0) {
					ibClear.setVisibility(View.VISIBLE);
				}
				// The untrimmed text is stored, while the enable check uses the trimmed length, so
				// a name of only spaces keeps Next disabled.
				registerInfo.setName(temp);
				if (length > 0
						&& !TextUtils.isEmpty(registerInfo.getBirthday())
						&& choosedSex(registerInfo.getSex())) {
					buttonNext.setEnabled(true);
				} else {
					buttonNext.setEnabled(false);
				}
			}

		});

		etRegisterInviteNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = etRegisterInviteNum.getText().toString();
				registerInfo.setInviteNumber(temp);
			}
		});

		ibClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which stores the empty name and
				// disables Next.
				etRegisterName.setText("");
				v.setVisibility(View.GONE);
			}
		});
	}

	public void showDatepicker() {
		// The pattern matches the "yyyy-MM-dd" strings that onDateSet stores, so a saved birthday
		// parses back into the dialog.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date d = new Date();
		try {
			if (TextUtils.isEmpty(registerInfo.getBirthday())) {
				// With no birthday the dialog opens at 1900-01-01, which is below the accepted
				// range, so the user has to move the year before a date is kept.
				d = sdf.parse("1900-01-01");
			} else {
				d = sdf.parse(registerInfo.getBirthday());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(d);
		final CancelableDatePickerDialog dialog = new CancelableDatePickerDialog(
				this, this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dialog.setCanceledOnTouchOutside(true);// 设置点击外部可取消
		dialog.setOnCancelListener(this);
		dialog.setTitle(getString(R.string.your_birthday));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancel routes through cancel() so onCancel below receives it, as a tap
						// outside the dialog does.
						dialog.cancel();
					}
				});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(getApplicationContext(),
				WelcomeActivity.class);
		startActivity(intent);
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onDateSet(DatePicker dp, int year, int month, int day) {
		// DatePicker months are 0-based, hence month + 1; year 1990, month 2, day 5 becomes
		// "1990-03-05".
		final String birthday = new StringBuilder(String.valueOf(year))
				.append("-").append(format(month + 1)).append("-")
				.append(format(day)).toString();
		// Bounds are inclusive: 1920 and 2010 are kept, and 1919 or 2011 clears the stored
		// birthday and disables Next.
		if (year < 1920 || year > 2010) { // 不在范围内将清空生日
			UserToast.show(getString(R.string.wrong_birthday_choose));
			buttonNext.setEnabled(false);
			tvRegisterBirthday.setText(getString(R.string.birthday_hint));
			tvRegisterBirthday.setTextColor(Color.parseColor("#cccccc"));
			registerInfo.setBirthday("");
		} else if (TextUtils.isEmpty(birthday)) {
			buttonNext.setEnabled(false);
			tvRegisterBirthday.setText(getString(R.string.birthday_hint));
			tvRegisterBirthday.setTextColor(Color.parseColor("#cccccc"));
		} else {
			tvRegisterBirthday.setTextColor(getResources().getColor(
					R.color.black));
			tvRegisterBirthday.setText(birthday);
			// The formatted string is both shown and stored, and showDatepicker parses it again
			// the next time the dialog opens.
			registerInfo.setBirthday(birthday);
			if (registerInfo.getName() != null
					&& TextUtils.getTrimmedLength(registerInfo.getName()) > 0
					&& choosedSex(registerInfo.getSex())) {
				buttonNext.setEnabled(true);
			} else {
				buttonNext.setEnabled(false);
			}
		}
	}

	private String format(int data) {
		// Pads single digits to two places, for example 3 becomes "03" while 12 stays "12", as the
		// yyyy-MM-dd format needs.
		return data < 10 ? "0" + data : "" + data;
	}

	private boolean choosedSex(Sex sex) {
		// Null or any value other than male and female counts as not chosen and keeps Next
		// disabled.
		return Sex.male == sex || Sex.female == sex;
	}
}
