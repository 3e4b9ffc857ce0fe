/*
 * Initialises the chat SDK once per process, and only when running in the app's main process,
 * whose name matches the package name. onInit finds the current process name by scanning the
 * running processes for this pid. It then inits the SDK and applies the sandbox flag, the debug
 * flag and the chat options read from SettingLogic. The sdkInited flag, checked inside the
 * synchronized onInit, keeps later calls from initialising again.
 */
package com.dorvonia.gcwds.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.logic.SettingLogic;

import java.util.Iterator;
import java.util.List;

public class HXSDKHelper {
	protected Context appContext = null;
	private SettingLogic setting;
	private static HXSDKHelper instance = null;
	private static final String TAG = "HXSDKHelper";

	/**
	 * Constructing an instance also sets the static instance, but only getInstance fills
	 * appContext, so onInit needs the instance obtained there.
	 */
	public HXSDKHelper() {
		instance = this;
	}

	/**
	 * Returns false in any other process and leaves sdkInited false, so every call there repeats
	 * the process lookup; after one success it returns true without further work.
	 */
	public synchronized boolean onInit() {
		boolean sdkInitState = true;

		if (!sdkInited) {
			// get current process id
			int pid = android.os.Process.myPid();
			String processAppName = getAppName(pid);

			// 实例化设置逻辑对象
			setting = SettingLogic.getInstance();

			Log.d(TAG, "process name: " + processAppName);
			Log.d(TAG, "Application.getAppProcessName(): " + appContext.getPackageName());
			Log.d(TAG, "progress name: " + processAppName);

			/**
			 * 环信不能在Service进程中使用
			 */
			if (processAppName == null || !processAppName.equalsIgnoreCase(appContext.getPackageName())) {
				Log.d(TAG, "enter the service process!");

				sdkInitState = false;
			} else {
				Log.d(TAG, "enter the activity process!");

				// 环信初始化
				EMChat.getInstance().init(appContext);

				// 沙箱模式
				if (setting.isSandBoxMode())
					EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMSandboxMode);

				// 调试模式
				if (setting.isDebugMode())
					EMChat.getInstance().setDebugMode(true);

				// 初始化环信选项
				initHXOptions();
				// Set only on the main-process branch, after the options have been applied.
				sdkInited = true;
			}
		}

		return sdkInitState;
	}

	private boolean sdkInited = false;

	/**
	 * onInit uses appContext, which comes from DorvoniaApplication.getInstance(), so the application
	 * must already exist when this first runs.
	 */
	public static HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
			instance.appContext = DorvoniaApplication.getInstance();
		}

		return instance;
	}

	/**
	 * 获取进程名
	 * 
	 * @param pID
	 */
	private String getAppName(int pID) {
		String processName = null;
		// Walks the running-process list and returns the first entry whose pid matches, or null
		// when none does.
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// 忽略，继续查找下一个进程
			}
		}
		return processName;
	}

	/**
	 * 初始化环信选项
	 */
	protected void initHXOptions() {
		Log.d(TAG, "init HuanXin Options");

		EMChatOptions options = EMChatManager.getInstance().getChatOptions();

		// 设置为接受任何添加好友邀请
		options.setAcceptInvitationAlways(setting.getAcceptInvitationAlways());

		// 设置是否使用环信的联系人作为系统联系人
		options.setUseRoster(setting.getUseHXRoster());

		// 设置需要读取回执
		options.setRequireAck(setting.getRequireReadAck());

		// 设置需要送达回执
		options.setRequireDeliveryAck(setting.getRequireDeliveryAck());

		// 设置每次加载的聊天记录数目
		options.setNumberOfMessagesLoaded(1);

		// 设置离开群组时删除消息
		options.setDeleteMessagesAsExitGroup(true);

		// 设置在后台时不显示通知
		options.setShowNotificationInBackgroud(false);

		// 设置是否使用扬声器
		options.setUseSpeaker(setting.getUseSpeaker());

		// 设置消息提醒是否伴有声音和震动
		options.setNotifyBySoundAndVibrate(false);
		options.setNoticeBySound(false);
		options.setNoticedByVibrate(false);

		// 设置自动登录
		EMChat.getInstance().setAutoLogin(true);
	}

}
