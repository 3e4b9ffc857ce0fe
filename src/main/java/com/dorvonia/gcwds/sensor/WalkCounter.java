package com.dorvonia.gcwds.sensor;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.db.WalkDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.DateFormatHelper;
import com.dorvonia.protocol.message.CsWalkSync;
import com.dorvonia.protocol.message.ScWalkSync;
import com.dorvonia.protocol.service.WalkService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * @说明
 * 步行计数器
 * 
 */

public class WalkCounter {
	
	private static final String TAG = "WalkCounter";

	private WalkDao walkDao;
	
	/**
	 * Today's total. It starts from the value WalkDao has stored.
	 */
	private int count;

	//上一次服务器上记录的值
	private int lastUpload;
	
	private MoveListener moveListener;

	public void setMoveListener(MoveListener moveListener) {
		this.moveListener = moveListener;
	}
	
	/**
	 * Moment the current day began counting. checkDate compares its yyyy-MM-dd day with today.
	 */
	private long timeKey;

	private WalkCounter() 
	{
		walkDao = new WalkDao();
		count = walkDao.getCount();
		timeKey = System.currentTimeMillis();
	}

	/**
	 * 获取步数/运动量
	 */
	public long getCount() 
	{
		return count;
	}

	public void setCount(int count) 
	{
		this.count = count;
	}

	/**
	 * 本地保存
	 */
	public void save() 
	{
		walkDao.replace(count);
	}
	
	public void checkDate() 
	{
		String time0 = DateFormatHelper.formatData("yyyy-MM-dd", timeKey);
		String time1 = DateFormatHelper.formatData("yyyy-MM-dd", System.currentTimeMillis());
		// On a new day the count and the upload baseline restart at zero, and the zero is saved at
		// once.
		if(!time1.equals(time0)) 
		{
			count = 0;
			lastUpload = 0;
			timeKey = System.currentTimeMillis();
			walkDao.replace(count);
		}
	}
	
	/**
	 * 清空步数
	 */
	public void clear() 
	{
		count = 0;
		lastUpload = 0;
		walkDao.clear();
	}

	/**
	 * 步数/运动量递增
	 */
	public long increase() 
	{
		count ++;
		if(moveListener != null) 
		{
			moveListener.onMove(count);
		}
		return count;
	}
	
	/**
	 * 同步到服务器
	 */
	public void upload() 
	{
		// No request is sent when nothing changed since the last successful sync.
		if(lastUpload != count) 
		{
			final int sent = count;
			CsWalkSync csWalkSync = new CsWalkSync();
			csWalkSync.setUserId(CurrentUser.getLongId());
			csWalkSync.setSid(CurrentUser.getSessionId());
			csWalkSync.setSteps(count);
			csWalkSync.setDate(DateFormatHelper.formatData("yyyy-MM-dd", System.currentTimeMillis()));
			Console.d(TAG, "CsWalkSync is " + csWalkSync);
			WalkService.sync(csWalkSync, new ServiceCallback<ScWalkSync>() 
			{

				@Override
				public void onSuccess(ScWalkSync response) 
				{
					Console.d(TAG, "ScWalkSync is " + response);
					if(response.success) 
					{
						// The server's total becomes the sync baseline; steps counted while the
						// request was out are kept on top of it.
						count = response.steps + (count - sent);
						lastUpload = response.steps;
						walkDao.replace(count);
					}
				}

				@Override
				public void onFail(String method, ProtocolException e, String result) 
				{
					Console.d(TAG, "onFail result is " + result);
					// Only a local save. lastUpload stays unchanged, so the next timer tick
					// retries the upload.
					walkDao.replace(count);
				}
			});
		}
	}

	private static WalkCounter instance;

	/**
	 * Synchronized because the sensor path and the timer thread can both make the first call, and
	 * only one instance may be created.
	 */
	public synchronized static WalkCounter getInstance() 
	{
		if (instance == null) 
		{
			instance = new WalkCounter();
		}
		return instance;
	}
}
