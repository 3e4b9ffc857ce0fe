/*
 * Holds the user's chat and notification preferences, stored through SharedPreferencesHelper under
 * fixed keys with per-key defaults. It also reports several fixed SDK options and the debug flag.
 * NotifyManager and SDKManager read these values.
 */
package com.dorvonia.gcwds.manager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

public class SettingManager {
	private static SettingManager instance = null;
	
	protected Map<String, Object> valueCache = new HashMap<String, Object> ();
	
    /**
     * init
     */
    private SettingManager(BaseApplication application){
    }
	
    /**
     * 获取单例实例
     */
    public static SettingManager getInstance(){
        // Lazily creates the single instance.
        if (instance == null) {
			instance = new SettingManager(BaseApplication.getInstance());
		}
        return instance;
    }
    
    public void setMsgNotification (boolean paramBoolean) {
    	SharedPreferencesHelper.setBoolean("shared_key_setting_notification", paramBoolean);
	}

	/**
	 * Notifications default to on when nothing is stored. Sound, wifi download and speaker also
	 * default to on.
	 */
	public boolean getMsgNotification () {
		return SharedPreferencesHelper.getBoolean("shared_key_setting_notification", true);
	}
	
    public void setMsgSound (boolean paramBoolean) {
    	SharedPreferencesHelper.setBoolean("shared_key_setting_sound", paramBoolean);
	}

	public boolean getMsgSound () {
		return SharedPreferencesHelper.getBoolean("shared_key_setting_sound",true);
	}
	
    public void setMsgVibrate (boolean paramBoolean) {
    	SharedPreferencesHelper.setBoolean("shared_key_setting_vibrate", paramBoolean);
	}

	/**
	 * Vibration, unlike the other toggles, defaults to off.
	 */
	public boolean getSettingMsgVibrate () {
		return SharedPreferencesHelper.getBoolean("shared_key_setting_vibrate",false);
	}
	
    public void setWifiDownload (boolean paramBoolean) {
    	SharedPreferencesHelper.setBoolean("shared_key_setting_wifi_download", paramBoolean);
	}

	public boolean getWifiDownload() {
		return SharedPreferencesHelper.getBoolean("shared_key_setting_wifi_download",true);
	}
	
    /**
     * Besides storing the choice, pushes it into the chat SDK's options at once, so the change
     * applies without re-running SDK setup.
     */
    public void setUserSpeaker (boolean paramBoolean) {
		SharedPreferencesHelper.setBoolean("shared_key_setting_speaker", paramBoolean);
		
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setUseSpeaker(paramBoolean);
		EMChatManager.getInstance().setChatOptions(options);
		
	}

	public boolean getUseSpeaker () {
		return SharedPreferencesHelper.getBoolean("shared_key_setting_speaker",true);
	}
	
	/**
	 * These four values are fixed in code rather than stored, and SDKManager copies them into the
	 * chat options.
	 */
	public boolean getAcceptInvitationAlways () {
		return false;
	}
	
	public boolean getUseHXRoster () {
		return true;
	}
	
	//是否让ack消息读到
	public boolean getRequireReadAck() {
		return true;
	}
	
	//是否让ack消息送到
	public boolean getRequireDeliveryAck () {
		return false;
	}
	
	/**
	 * Mirrors Constant.DEBUG, which SDKManager uses to switch on the SDK's debug mode.
	 */
	public boolean isDebugMode( ) {
		return Constant.DEBUG;
	}
	
	public boolean isSandBoxMode() {
		return false;
	}
}
