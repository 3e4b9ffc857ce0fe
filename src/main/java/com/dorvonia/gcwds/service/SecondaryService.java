package com.dorvonia.gcwds.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class SecondaryService extends Service
{

	public static final String TAG = "SecondaryService";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Checks PrimaryService every second, starting immediately. A TimerTask can be scheduled
		// only once, so this is done once per instance, not on every start.
		timer.schedule(task, 0, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_REDELIVER_INTENT makes the system restart the service with the last intent after
		// it is killed.
		return START_REDELIVER_INTENT;
	}
	
	private IBinder binder = new ServiceBinder();
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	public class ServiceBinder extends Binder
	{
		public SecondaryService getService()
		{
			return SecondaryService.this;
		}
	}
	
	private Timer timer = new Timer();
	
	private TimerTask task = new TimerTask()
	{
		
		@Override
		public void run()
		{
			boolean flag = PrimaryService.isServiceWork(SecondaryService.this, PrimaryService.class.getName());
			if(!flag)
			{
				Intent intent = new Intent(SecondaryService.this, PrimaryService.class);
				startService(intent);
			}
		}
	};
}
