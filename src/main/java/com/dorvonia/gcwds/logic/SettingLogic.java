/*
 * Holds user preferences for message alerts, attachment download and speaker use. Each is read and
 * written straight through SharedPreferencesUtil under its own key, with a default when unset. It
 * also gives fixed answers for several chat options. The speaker setter also pushes its value into
 * the chat manager's options.
 */
package com.dorvonia.gcwds.logic;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingLogic {

	private static SettingLogic instance = null;

	protected DorvoniaApplication context = null;
	protected Map<String, Object> valueCache = new HashMap<String, Object>();

	private SettingLogic(DorvoniaApplication applicationContext) {
		context = applicationContext;
	}

	/**
	 * 获取单例
	 * 
	 */
	public static SettingLogic getInstance() {
		if (instance == null) {
			instance = new SettingLogic(DorvoniaApplication.getInstance());
		}

		return instance;
	}

	/**
	 * 设置是否接收消息
	 */
	public void setMsgNotification(boolean wifidownload) {
		SharedPreferencesUtil.setBoolean("shared_key_setting_notification", wifidownload);
	}

	/**
	 * 是否接受到消息
	 */
	public boolean getMsgNotification() {
		// Defaults to true, so notifications stay on until the user turns them off;
		// NotificationLogic checks this before posting anything.
		return SharedPreferencesUtil.getBoolean("shared_key_setting_notification", true);
	}

	/**
	 * sound notification设置，默认为true
	 */
	public void setMsgSound(boolean wifidownload) {
		SharedPreferencesUtil.setBoolean("shared_key_setting_sound", wifidownload);
	}

	/**
	 * sound notification设置，默认为true
	 */
	public boolean getMsgSound() {
		return SharedPreferencesUtil.getBoolean("shared_key_setting_sound", true);
	}

	/**
	 * Vibrate Notification设置，默认为false
	 */
	public void setMsgVibrate(boolean flag) {
		SharedPreferencesUtil.setBoolean("shared_key_setting_vibrate", flag);
	}

	/**
	 * Vibrate Notification设置，默认为false
	 */
	public boolean getSettingMsgVibrate() {
		// Defaults to false, so NotificationLogic vibrates only after the user opts in.
		return SharedPreferencesUtil.getBoolean("shared_key_setting_vibrate", false);
	}

	/**
	 * 设置是否自动下载附件，仅在wifi环境下
	 */
	public void setWifiDownload(boolean wifidownload) {
		SharedPreferencesUtil.setBoolean("shared_key_setting_wifi_download", wifidownload);
	}

	/**
	 * 是否自动下载附件，仅在wifi环境下
	 */
	public boolean getWifiDownload() {
		return SharedPreferencesUtil.getBoolean("shared_key_setting_wifi_download", true);
	}

	/**
	 * Persists the choice, then applies it at once by fetching the chat options, changing them and
	 * setting them back.
	 */
	public void setUserSpeaker(boolean loudSpeaker) {
		SharedPreferencesUtil.setBoolean("shared_key_setting_speaker", loudSpeaker);

		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setUseSpeaker(loudSpeaker);
		EMChatManager.getInstance().setChatOptions(options);
	}

	public boolean getUseSpeaker() {
		return SharedPreferencesUtil.getBoolean("shared_key_setting_speaker", true);
	}

	/**
	 * 总是接受加好友申请
	 */
	public boolean getAcceptInvitationAlways() {
		// These return fixed values rather than stored settings, and no setter here changes them.
		return false;
	}

	/**
	 * 是否使用环信好友
	 */
	public boolean getUseHXRoster() {
		return true;
	}

	/**
	 * app是否收到的消息需要ack(是已读的回执）
	 */
	public boolean getRequireReadAck() {
		return true;
	}

	/**
	 * app是否收到消息需要ack,送达的ack
	 */
	public boolean getRequireDeliveryAck() {
		return false;
	}

	public boolean isDebugMode() {
		// Follows the build-time Constant.DEBUG flag.
		return Constant.DEBUG;
	}
	
	public boolean isSandBoxMode(){
		return false;
	}
}
