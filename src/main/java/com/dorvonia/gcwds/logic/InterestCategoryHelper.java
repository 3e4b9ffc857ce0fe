/*
 * Keeps interest categories in memory, backed by InterestCategoryDao, and tracks which ones the
 * user has read. The singleton loads all categories when constructed and puts each one the dao
 * marks read into a map keyed by id. isRead also compares versions, so a category counts as unread
 * again once its version changes. setCache and update change memory first, then write to the
 * database on ThreadExecutor.
 */
package com.dorvonia.gcwds.logic;

import com.dorvonia.gcwds.db.InterestCategoryDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.protocol.message.CategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterestCategoryHelper {
	final public static String TAG = "InterestCategoryHelper";
	private List<CategoryInfo> cache = new ArrayList<CategoryInfo>();
	private Map<Integer, CategoryInfo> map = new HashMap<Integer, CategoryInfo>();
	
	private static InterestCategoryHelper instance = null;
	private InterestCategoryHelper(){
		cache.addAll(InterestCategoryDao.getInstance().getAll());
		if(cache.size()> 0){
			for(int i=0;i<cache.size();i++){
				CategoryInfo categoryInfo = cache.get(i);
				// One database query per category, run on the thread that first calls getIntance.
				int read = InterestCategoryDao.getInstance().isRead(categoryInfo.getId());
				Console.d(TAG, categoryInfo.getName() +" is read ? "+(read==1));
				if(read == 1){
					map.put(categoryInfo.getId(), categoryInfo);
				}
			}
		}
	}
	
	public synchronized static InterestCategoryHelper getIntance(){
		if(instance == null){
			instance = new InterestCategoryHelper();
		}
		return instance;
	}
	
	public void update(final CategoryInfo categoryInfo){
		
		// Marked read in memory at once. The database write follows on ThreadExecutor.
		map.put(categoryInfo.getId(), categoryInfo);
		ThreadExecutor.execute(new Runnable(){
			@Override
			public void run() {
				int row = InterestCategoryDao.getInstance().updateRead(categoryInfo.getId(),1);
				Console.d(TAG, "update result row is "+row);
			}
		});
	}
	
	/**
	 * Returns the live list, so a later setCache changes what earlier callers hold.
	 */
	public List<CategoryInfo> getAll(){
		return cache;
	}
	/**
	 * Replaces the contents in place, then saves every entry on ThreadExecutor.
	 */
	public void setCache(List<CategoryInfo> list){
		synchronized(cache){
			cache.clear();
			cache.addAll(list);
		}
		ThreadExecutor.execute(new Runnable(){
			@Override
			public void run() {
				// Locks the same list as setCache, so the save loop sees a complete list and a
				// later setCache waits until saving finishes.
				synchronized(cache){
					for(int i=0;i<cache.size();i++){
						CategoryInfo categoryInfo = cache.get(i);
						InterestCategoryDao.getInstance().save(categoryInfo);
					}
				}
			}
		});
	}
	public boolean isRead(CategoryInfo categoryInfo){
		CategoryInfo info = map.get(categoryInfo.getId());
		// Example: the map holds id 5 at version 2; a category with id 5 at version 3 returns
		// false until update is called with it.
		if(info != null && info.getVersion() == categoryInfo.getVersion()){
			return true;
		}
		return false;
	}
}
