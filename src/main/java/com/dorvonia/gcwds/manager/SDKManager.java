/*
 * Sets up the chat SDK once, and only in the app's main process. getInstance gives the instance
 * its context, and onInit checks the process name against the package name. It then initializes
 * the SDK, applies sandbox and debug modes, and copies fixed and stored settings from
 * SettingManager into the SDK's chat options.
 */
package com.dorvonia.gcwds.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.dorvonia.gcwds.BaseApplication;

import java.util.Iterator;
import java.util.List;

public class SDKManager {
	public static final String TAG = "SDKManager";
	private static SDKManager instance = null;
	private SettingManager setting;
	protected Context appContext = null;
	/**
	 * Set only after a successful main-process initialization, so later onInit calls skip straight
	 * to returning true.
	 */
	private boolean sdkInited = false;

	/**
	 * Records itself as the singleton, but appContext is assigned only by getInstance; onInit and
	 * getAppName depend on it.
	 */
	public SDKManager() {
		instance = this;
	}

	/**
	 * Returns false without marking initialization done when called from any other process, so
	 * every such call repeats the check.
	 */
	public synchronized boolean onInit() {
		if (!sdkInited) {
			int pid = android.os.Process.myPid();
			String processAppName = getAppName(pid);
			setting = SettingManager.getInstance();

			// 确保$process_name与应用的包名一致
			if (processAppName == null || !processAppName.equalsIgnoreCase(appContext.getPackageName())) {
				// 不是主进程，直接返回
				return false;
			}

			// The SDK is initialized before its environment, debug flag and options are changed.
			EMChat.getInstance().init(appContext);
			if (setting.isSandBoxMode()) {
				EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMSandboxMode);
			}
			if (setting.isDebugMode()) {
				// set debug mode in development process
				EMChat.getInstance().setDebugMode(true);
			}
			initHXOptions();
			sdkInited = true;
		}
		return true;
	}

	public static SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
			instance.appContext = BaseApplication.getInstance();
		}
		return instance;
	}

	protected void initHXOptions() {
		
		// Loads one stored message per conversation, and deletes a group's messages when the user
		// leaves it.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setAcceptInvitationAlways(setting.getAcceptInvitationAlways());
		options.setUseRoster(setting.getUseHXRoster());
		options.setRequireAck(setting.getRequireReadAck());
		options.setRequireDeliveryAck(setting.getRequireDeliveryAck());
		options.setNumberOfMessagesLoaded(1);
		options.setDeleteMessagesAsExitGroup(true);
		options.setShowNotificationInBackgroud(false);
		options.setUseSpeaker(setting.getUseSpeaker());
		
		// Notification
		options.setNotifyBySoundAndVibrate(false);
		options.setNoticeBySound(false);
		options.setNoticedByVibrate(false);
		
		EMChat.getInstance().setAutoLogin(true);;
	}

	/**
	 * Scans running app processes for a matching pid and returns its name, or null if none
	 * matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();

		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
}
