/*
 * Settings screen for new-message alerts: a master notification switch plus sound and vibration
 * switches, all stored through SettingManager. A row click only toggles its checkbox, so every
 * change, whether from a row or a checkbox, is written in onCheckedChanged. The sound and
 * vibration block is visible only while the master switch is on.
 */
package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.manager.SettingManager;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 新消息提醒设置
 */
public class NewmessageSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "NewmessageSetActivity";

	// 页面的控件
	private RelativeLayout rlNewMessage;
	private RelativeLayout rlVoice;
	private RelativeLayout rlVibrate;
	private CheckBox cbNewMessage;
	private CheckBox cbVoice;
	private CheckBox cbVibrate;
	private LinearLayout llSwitch;

	// 自定化的标题栏
	private SecondaryTitleBarView titleBar;

	private SettingManager settingLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settingLogic = SettingManager.getInstance();

		initData();

	}

	/**
	 * 绑定界面与数据
	 */
	private void initData() {
		// Loads the stored values into the controls. If the checked-change listeners are already
		// registered, any setChecked that changes a box's state also runs onCheckedChanged and
		// writes the same value back.
		llSwitch.setVisibility(settingLogic.getMsgNotification() ? View.VISIBLE : View.GONE);
		cbNewMessage.setChecked(settingLogic.getMsgNotification());
		cbVoice.setChecked(settingLogic.getMsgSound());
		cbVibrate.setChecked(settingLogic.getSettingMsgVibrate());
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_newmessage_set);
	}

	@Override
	public void findViewById() {
		rlNewMessage = (RelativeLayout) findViewById(R.id.rl_new_message);
		rlVoice = (RelativeLayout) findViewById(R.id.rl_switch_voice);
		rlVibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
		cbNewMessage = (CheckBox) findViewById(R.id.cb_new_message);
		llSwitch = (LinearLayout) findViewById(R.id.ll_switch);
		cbVoice = (CheckBox) findViewById(R.id.cb_switch_voice);
		cbVibrate = (CheckBox) findViewById(R.id.cb_switch_vibrate);

		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
	}

	@Override
	public void setListener() {
		rlNewMessage.setOnClickListener(this);
		rlVoice.setOnClickListener(this);
		rlVibrate.setOnClickListener(this);
		cbNewMessage.setOnCheckedChangeListener(this);
		cbVoice.setOnCheckedChangeListener(this);
		cbVibrate.setOnCheckedChangeListener(this);

		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewmessageSetActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Toggling the checkbox, rather than writing the setting here, lets onCheckedChanged
		// handle both row taps and direct checkbox taps.
		if (rlNewMessage == v) {
			cbNewMessage.toggle();
		} else if (rlVoice == v) {
			cbVoice.toggle();
		} else if (rlVibrate == v) {
			cbVibrate.toggle();
		}
	}

	/**
	 * 是否开启消息通知
	 */
	public void setNotification(boolean enable) {
		// Besides saving the value, reports an analytics event with status open or close, then
		// shows or hides the sub-switches. Turning notifications off leaves the stored sound and
		// vibrate values unchanged.
		settingLogic.setMsgNotification(enable);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", enable ? "open" : "close");
		MobclickAgent.onEvent(this, "notification", map);

		llSwitch.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (cbNewMessage == buttonView) {
			setNotification(isChecked);
		} else if (cbVoice == buttonView) {
			settingLogic.setMsgSound(isChecked);
		} else if (cbVibrate == buttonView) {
			settingLogic.setMsgVibrate(isChecked);
		}
	}
}
