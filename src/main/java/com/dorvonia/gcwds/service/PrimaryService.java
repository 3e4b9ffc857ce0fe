package com.dorvonia.gcwds.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvonia.gcwds.debug.Console;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Paired with SecondaryService. Each checks whether the other is running and starts it if not.
 */
public class PrimaryService extends Service 
{

	public static final String TAG = "PrimaryService";

	
	
	private Timer timer = new Timer();
	
	private TimerTask task = new TimerTask() 
	{

		@Override
		public void run() 
		{
			boolean flag = isServiceWork(PrimaryService.this, SecondaryService.class.getName());
			if(!flag) 
			{
				Intent intent = new Intent(PrimaryService.this, SecondaryService.class);
				
				startService(intent);
			}
		}
	};
	
	

	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Checks SecondaryService every second, starting immediately; scheduled once per instance.
		timer.schedule(task, 0, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A foreground service needs a notification and an id other than 0.
		startForeground(1, new Notification());
		Console.showToast("onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand with a null intent.
		return START_STICKY;
	}
	
	private IBinder binder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}
	
	public class ServiceBinder extends Binder 
	{
		public PrimaryService getService() 
		{
			return PrimaryService.this;
		}
	}
	
	/**
	 * Matches the full class name against every service ActivityManager reports. Any exception
	 * gives false, so the caller will try to start the service.
	 */
	public static boolean isServiceWork(Context context, String serviceName) {
        boolean isWork = false;
        try {
            ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWork;
    }

}
