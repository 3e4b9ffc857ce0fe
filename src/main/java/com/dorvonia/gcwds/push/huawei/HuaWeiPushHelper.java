package com.dorvonia.gcwds.push.huawei;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;
import com.dorvonia.gcwds.BaseApplication;

/**
 * Lazy singleton that holds the application context, not an activity. getInstance is not
 * synchronized, so call it from one thread.
 */
public class HuaWeiPushHelper {
	
	private Context context;
	
	private HuaWeiPushHelper(){
		context = BaseApplication.getInstance();
	}
	
	public void requestToken(){
		PushManager.requestToken(context);
	}
	
	public void enableReceiveNormalMessage(boolean enable){
		PushManager.enableReceiveNormalMsg(context, enable);
	}
	
	public void enableReceiveNotifyMessage(boolean enable){
		PushManager.enableReceiveNotifyMsg(context, enable);
	}
	
	private static HuaWeiPushHelper instance;
	
	public static HuaWeiPushHelper getInstance(){
		if(instance == null){
			instance = new HuaWeiPushHelper();
		}
		return instance;
	}
}
