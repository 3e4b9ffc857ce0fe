package com.dorvonia.gcwds.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.sensor.MoveListener;
import com.dorvonia.gcwds.sensor.SensorListener;
import com.dorvonia.gcwds.sensor.WalkCounter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @说明 运动服务
 * 
 */

public class MoveService extends Service 
{
	
	public static final String TAG = "MoveService";
	
	/** (系统)传感器服务 */
	private SensorManager sensorManager;
	/** 传感器监听器 */
	private SensorListener sensorListener;

	private IBinder binder = new StepBinder();

	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}

	public class StepBinder extends Binder 
	{
		public MoveService getService() 
		{
			return MoveService.this;
		}
	}

	/**
	 * Each detected movement adds one to the shared counter. Logged-out counts are saved at once,
	 * because the timer only uploads for logged-in users.
	 */
	private MoveListener moveListener = new MoveListener() 
	{

		@Override
		public void onMove(int count)
		{
			Console.d(TAG, "moved");
			WalkCounter walkCounter = WalkCounter.getInstance();
			walkCounter.increase();
			if(!CurrentUser.isLogin()) 
			{
				//未登录保存本地
				walkCounter.save();
			}
		}

	};
	
	private Timer timer;
	
	/**
	 * Runs only for logged-in users. The day check comes first, so a previous day's total is not
	 * uploaded under today's date.
	 */
	private TimerTask task = new TimerTask() 
	{

		@Override
		public void run() 
		{
			WalkCounter walkCounter = WalkCounter.getInstance();
			if(CurrentUser.isLogin()) 
			{
				walkCounter.checkDate();
				walkCounter.upload();
			}
		}
	};
	
	private boolean flag;

	@Override
	public void onCreate() 
	{

		super.onCreate();

		sensorListener = new SensorListener(this, moveListener);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// flag is false when no accelerometer exists or registration fails. The timer starts
		// either way.
		flag = sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
		Console.d(TAG, "Is sensor supported and successfully ? " + flag);
		// Daemon timer: first run after 5 s, then every 15 s.
		timer = new Timer(true);
		timer.schedule(task, 5000, 15000);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (sensorListener != null) 
		{
			sensorManager.unregisterListener(sensorListener);
		}
		timer.cancel();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		return super.onStartCommand(intent, flags, startId);
	}

}
