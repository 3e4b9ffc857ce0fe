/*
 * Looks up chat groups by id, first in EMGroupManager's local cache and then on the server,
 * through a lazily created singleton. getGroup blocks the caller during a server fetch. loadGroup
 * and loadGroups do their lookups on GlobalExecutor and report through callbacks, which then run
 * on that executor's thread. isForbidden reads the cache only.
 */
package com.dorvonia.gcwds.logic;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.CompleteListener;
import com.dorvonia.gcwds.listener.LoadCompleteAdapter;

import java.util.Iterator;
import java.util.List;

/**
 *  获取群组逻辑
 */
public class GroupLogic {  
	public static final String TAG = "GroupLogic";
	private static GroupLogic instance;
	private GroupLogic(){
	}
	public static GroupLogic getInstance(){
		if(instance == null){
			instance = new GroupLogic();
		}
		return instance;
	}
	

	/**
	 * 从环信本地或服务器获取群
	 */
	public synchronized EMGroup getGroup(String groupId){
		// On a cache miss, the server call runs on the calling thread; any exception is printed
		// and null is returned.
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		if(group == null){
			try {
				group = EMGroupManager.getInstance().getGroupFromServer(groupId);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return group;
	}
	/**
	 * 从环信加载一个群
	 * @param callback 回调
	 */
	public synchronized void loadGroup(final String groupId,final LoadCompleteAdapter<EMGroup> callback) {
		// On a cache hit, callbacks run at once on the caller's thread. On a miss, the cache is
		// checked again on the executor in case the group arrived meanwhile.
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		if(group != null){
			if(callback != null){
				// Every success path calls both onSuccess overloads, the no-argument one first.
				callback.onSuccess();
				callback.onSuccess(group);
			}
			return;
		}
		GlobalExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				EMGroup group = null;
				try {
					group = EMGroupManager.getInstance().getGroup(groupId);
					Console.d(TAG, "group is "+group);
					if(group != null ){
						if(callback != null){
							callback.onSuccess();
							callback.onSuccess(group);
						}
						return;
					}
					group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					Console.d(TAG, "server group is "+group);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// Group is still null if the server call threw or found nothing; either way onFail
				// gets the requested id.
				if(group == null){
					if(callback != null){
						callback.onFail(groupId);
					}
				}else{
					if(callback != null){
						callback.onSuccess();
						callback.onSuccess(group);
					}
				}
				
			}
		});
	}
	/**
	 * 检测群是否都存在
	 */
	public synchronized void loadGroups(final List<String> groupids,final CompleteListener callback) {
		
		GlobalExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				// Set when any id is missing locally. A single miss triggers one full group-list
				// fetch rather than a fetch per id; an empty list leaves it false and reports
				// success.
				boolean ex = false;
				for(String id : groupids){
					if(EMGroupManager.getInstance().getGroup(id) == null){
						ex = true;
						break;
					}
				}
				if(ex){
					try {
						EMGroupManager.getInstance().getGroupsFromServer();
					} catch (EaseMobException e){
						if(callback != null){
							// A failed fetch reports an empty string; a group still missing after
							// the fetch reports its id, stopping at the first one.
							callback.onFail("");
						}
						return;
					}
					for(String id : groupids){
						if(EMGroupManager.getInstance().getGroup(id) == null){
							if(callback != null){
								callback.onFail(id);
							}
							return;
						}
					}
					if(callback != null){
						callback.onSuccess();
					}
				}else{
					if(callback != null){
						callback.onSuccess();
					}
				}
			}
		});
	}
	/**
	 * Looks in the local cache only; a group not there is not forbidden.
	 */
	public boolean isForbidden(String groupId){
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		return group != null && group.isMsgBlocked();
	}
}
