/*
 * Shows the settings screen: speaker and Wi-Fi-only download toggles read from SettingManager, the
 * app version, and rows that open other settings screens, check for updates or log out. A tap on a
 * toggle row toggles its checkbox, which fires onCheckedChanged, so row taps and direct checkbox
 * taps save through the same call. The update check fills an ScVersion through
 * VersionLogic.checkOnline and then shows either a download prompt, an up-to-date notice or the
 * failure reason.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.SettingManager;
import com.dorvonia.gcwds.version.VersionLogic;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.protocol.message.ScVersion;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "SettingActivity";
	/**
	 * Shared singleton that both reads the initial toggle states and stores each change.
	 */
	private SettingManager settingLogic = SettingManager.getInstance();
	/**
	 * 标题栏
	 */
	private SecondaryTitleBarView titleBar;

	/**
	 * 切换接受新消息提醒
	 */
	private RelativeLayout rlSwitchNotification;
	/**
	 * 切换扬声器播放语音
	 */
	private RelativeLayout rlSwitchSpeaker;
	/**
	 * 切换仅wifi网络下载图片和语音
	 */
	private RelativeLayout rlSwitchWifiDownloadOnly;
	/**
	 * 检查新版本
	 */
	private RelativeLayout rlCheckVersion;
	/**
	 * 消息免打扰
	 */
	private RelativeLayout rlPreventDisturb;
	/**
	 * 黑名单
	 */
	private RelativeLayout rlBlacklist;
	/**
	 * 账号安全
	 */
	private RelativeLayout rlAccountSafety;

	/**
	 * 版本号文字
	 */
	private TextView tvVersion;

	/**
	 * 扬声器播放开关
	 */
	private CheckBox cbSpeaker;
	/**
	 * 是否仅wifi下载语音和图片开关
	 */
	private CheckBox cbDownoad;

	/**
	 * 退出登录
	 */
	private Button buttonLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void findViewById() {
		// titleBar
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		rlSwitchNotification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		rlSwitchSpeaker = (RelativeLayout) findViewById(R.id.rl_switch_speaker);
		rlSwitchWifiDownloadOnly = (RelativeLayout) findViewById(R.id.rl_switch_wifi_download_only);
		rlCheckVersion = (RelativeLayout) findViewById(R.id.layout_check_version);
		rlPreventDisturb = (RelativeLayout) findViewById(R.id.rl_prevent_disturb);
		rlBlacklist = (RelativeLayout) findViewById(R.id.rl_blacklist);
		rlAccountSafety = (RelativeLayout) findViewById(R.id.rl_account_safety);
		tvVersion = (TextView) findViewById(R.id.version_text);
		cbSpeaker = (CheckBox) findViewById(R.id.cb_use_speaker);
		cbDownoad = (CheckBox) findViewById(R.id.cb_wifi_downoad);
		buttonLogout = (Button) findViewById(R.id.button_logout);
	}

	@Override
	public void setListener() {
		rlSwitchNotification.setOnClickListener(this);
		rlSwitchSpeaker.setOnClickListener(this);
		rlSwitchWifiDownloadOnly.setOnClickListener(this);
		rlCheckVersion.setOnClickListener(this);
		rlPreventDisturb.setOnClickListener(this);
		cbSpeaker.setOnCheckedChangeListener(this);
		cbDownoad.setOnCheckedChangeListener(this);
		buttonLogout.setOnClickListener(this);
		rlAccountSafety.setOnClickListener(this);
		rlBlacklist.setOnClickListener(this);
		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 刷新设置选项
	 */
	private void refresh() {
		// Checkboxes reflect the stored values each time the screen is created.
		cbSpeaker.setChecked(settingLogic.getUseSpeaker());
		cbDownoad.setChecked(settingLogic.getWifiDownload());
		tvVersion.setText("当前版本: " + SystemHelper.getVersionName());
		// The debug entry is visible only in debug builds.
		if (Constant.DEBUG) {
			findViewById(R.id.button_debug).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开关接受新消息时通知栏或声音
	 */
	public void setNotification(boolean on) {
		settingLogic.setMsgNotification(on);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("status", on ? "open" : "close");
		MobclickAgent.onEvent(this, "notification", parameters);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, so each row needs its own field set in findViewById and
		// registered in setListener.
		if (v == rlPreventDisturb) {
			Intent intent = new Intent();
			intent.setClass(this, PreventDisturbActivity.class);
			startActivity(intent);
		} else if (v == rlSwitchSpeaker) {
			cbSpeaker.toggle();
		} else if (v == rlSwitchWifiDownloadOnly) {
			cbDownoad.toggle();
		} else if (v == rlCheckVersion) {
			checkUpgrade();
			MobclickAgent.onEvent(this, "check_version");
		} else if (v == rlSwitchNotification) {
			startActivity(new Intent(this, NewmessageSetActivity.class));
		} else if (v == rlBlacklist) {
			startActivity(new Intent(this, BlacklistActivity.class));
		} else if (v == rlAccountSafety) {
			startActivity(new Intent(this, PasswordActivity.class));
		} else if (v == buttonLogout) {
			// The logout event is recorded on the tap, before the user confirms or dismisses the
			// dialog.
			MobclickAgent.onEvent(this, "logout");
			new DialogBuilder.AlertConfirmDialogBuilder(this).setMessage("退出后，您将不会再收到朋友们发来的消息").setPositiveButton("退出", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only success navigates to MainActivity and closes this screen; errors and
					// progress are ignored, so a failed logout leaves the user here with no
					// message.
					DorvoniaMananger.getInstance().logout(new EMCallBack() {
						@Override
						public void onSuccess() {
							Intent intent = new Intent(SettingActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
						}
					});

				}
			}).show();
		}
	}

	private void checkUpgrade() {
		// Filled in by checkOnline; final so the callbacks can read the result.
		final ScVersion out = new ScVersion();
		showProgress();
		VersionLogic.checkOnline(out, new CompleteListener() {
			@Override
			public void onSuccess() {
				hideProgress();
				if (out.has_update) {
					new DialogBuilder.AlertConfirmDialogBuilder(SettingActivity.this).setTitle("有新版本了: " + out.version_name).setMessage(out.description + "\n点击确定将跳转到浏览器下载").setPositiveButton(null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(out.url);
							intent.setData(content_url);
							// The view intent is started from the application context, which
							// Android requires FLAG_ACTIVITY_NEW_TASK for.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							BaseApplication.getInstance().startActivity(intent);
						}
					}).show();
				} else {
					new DialogBuilder.AlertPromptDialogBuilder(SettingActivity.this).hideNegativeButton().setMessage("当前版本已经是最新版本").show();
				}
			}

			@Override
			public void onFail(String message) {
				hideProgress();
				// The failure text from checkOnline is shown under the reason prefix.
				new DialogBuilder.AlertPromptDialogBuilder(SettingActivity.this).setMessage("原因是：\n" + message).setTitle("检查新版本失败").show();
			}
		});
	}
	
	/**
	 * Its public (View) signature is the form a layout's android:onClick attribute needs; no
	 * listener for button_debug is set in this class.
	 */
	public void debug(View v) {
		if (R.id.button_debug == v.getId()) {
			Intent intent = new Intent(this, DebugActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checked state is saved immediately, with no separate save step.
		if (buttonView == cbSpeaker) {
			settingLogic.setUserSpeaker(isChecked);
		} else if (buttonView == cbDownoad) {
			settingLogic.setWifiDownload(isChecked);
		}
	}

}
