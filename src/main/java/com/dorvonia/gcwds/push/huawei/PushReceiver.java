package com.dorvonia.gcwds.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.dorvonia.gcwds.debug.Console;

public class PushReceiver extends PushEventReceiver {

	public static final String TAG = "PushReceiver";
	
	@Override
	public void onToken(Context context, String token, Bundle extras){
		
		String belongId = extras.getString("belongId");
		
		Console.d(TAG, "token = " + token);
		Console.d(TAG, "belongId = " + belongId);
	}
	
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle){
		
		try{
			// The payload is decoded as UTF-8. A decoding failure is only logged.
			String content = new String(msg, "UTF-8");
			Console.d(TAG, "message is " + content);
		}catch(Exception e){
			Console.printStackTrace(e);
		}
		
		return false;
	}
	
	@Override
	public void onEvent(Context context, Event event, Bundle extras){
		if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			// Zero is the default when the key is absent. It means there is no notification to
			// cancel.
			int notifyId = extras.getInt("pushNotifyId", 0);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
			
			String content = extras.getString("pushMsg");
			Console.d(TAG, "content = " + content);
		} else if (Event.PLUGINRSP.equals(event)) {
			
		}
		// The event always reaches the base receiver after the local handling.
		super.onEvent(context, event, extras);
	}
}
