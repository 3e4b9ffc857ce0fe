/*
 * Stand-in for the Easemob chat SDK's EMChat (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob: start-up of the client. init remembers the app and, with auto login on (the
 * default), logs the account saved at the last login in again; setAppInited lets the client start
 * handing out messages and events (before that they wait at the relay).
 */
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private volatile boolean autoLogin = true;
	private volatile EMChatConfig.EMEnvMode env;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context c) {
		EMChatManager.getInstance().init(c, autoLogin);
	}

	/** Kept for the app: the one relay (system property gcwds.server) serves every environment. */
	public void setEnv(EMChatConfig.EMEnvMode m) {
		env = m;
		EMLog.d("EMChat", "environment " + m);
	}

	/** Debug mode also writes the client's log to a file (EMLog). */
	public void setDebugMode(boolean b) {
		if (b) {
			EMLog.setLogMode(EMLog.ELogMode.KLogConsoleFile);
		}
	}

	/** Whether init logs the saved account in again. */
	public void setAutoLogin(boolean b) {
		autoLogin = b;
	}

	public void setAppInited() {
		EMChatManager.getInstance().setAppInited();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
