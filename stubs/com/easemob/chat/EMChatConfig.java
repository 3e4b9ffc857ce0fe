/*
 * Stand-in for the Easemob chat SDK's EMChatConfig (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob: only the environment enum the app passes to EMChat.setEnv.
 */
package com.easemob.chat;

public class EMChatConfig {
	public enum EMEnvMode {
		EMSandboxMode
	}
}
