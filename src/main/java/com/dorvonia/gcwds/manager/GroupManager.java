/*
 * A stateless singleton that reads groups from the chat SDK's local group store and falls back to
 * the SDK's server fetch when a group is missing. loadGroup and loadGroups do any server work on a
 * ThreadExecutor thread and report through listeners, while getGroupFromServer blocks its caller.
 * isForbidden reports the SDK's message-blocked flag for a locally known group.
 */
package com.dorvonia.gcwds.manager;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.listener.LoadCompleteAdapter;

import java.util.List;

/**
 * This class is used to manage group
 * 
 *
 */
public class GroupManager {
	
	private static GroupManager instance;
	
	public static final String TAG = "GroupManager";
	
	private GroupManager() {
		
	}
	
	/**
	 * Local store only; returns null for a group never fetched, with no server call.
	 */
	public EMGroup getGroup(String groupId) {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		return group;
	}
	
	/**
	 * Tries the local store first, then makes a blocking server call on the caller's thread; any
	 * exception is logged and null is returned.
	 */
	public EMGroup getGroupFromServer(String groupId) {
	    EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
	    if (group == null) {
	        try {
	            group = EMGroupManager.getInstance().getGroupFromServer(groupId);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
	    }
	    return group;
	}
	
	/**
	 * On a local hit both onSuccess() and onSuccess(group) run synchronously on the caller's
	 * thread; on a miss they run later on a background thread, where the local store is checked
	 * again before going to the server.
	 */
	public void loadGroup(final String groupId, final LoadCompleteAdapter<EMGroup> callback) {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		if (group != null) {
			if (callback != null) {
				callback.onSuccess();
				callback.onSuccess(group);
			}
		} else {
			ThreadExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					EMGroup group = null;
					try {
						group = EMGroupManager.getInstance().getGroup(groupId);
						Console.d(TAG, "group is " + group);
						if (group != null) {
							if (callback != null) {
								callback.onSuccess();
								callback.onSuccess(group);
							}
							return;
						}
						group = EMGroupManager.getInstance().getGroupFromServer(groupId);
						Console.d(TAG, "server group is " + group);
					} catch (Exception e) {
						// An exception leaves group null, so the branch below reports onFail with
						// the group id.
						e.printStackTrace();
					}
					if (group == null) {
						if (callback != null) {
							callback.onFail(groupId);
						}
					} else {
						if (callback != null) {
							callback.onSuccess();
							callback.onSuccess(group);
						}
					}
				}
			});
		}
	}
	
	/**
	 * A single missing id triggers one fetch of all the user's groups rather than a per-id fetch;
	 * for ids [a, b] with only b missing, the fetch runs, and if b is still absent onFail("b") is
	 * called.
	 */
	public void loadGroups(final List<String> groupids, final CompleteListener callback) {
		ThreadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				boolean ex = false;
				for (String id : groupids) {
					if (EMGroupManager.getInstance().getGroup(id) == null) {
						ex = true;
						break;
					}
				}
				if (ex) {
					try {						
						EMGroupManager.getInstance().getGroupsFromServer();
					} catch (EaseMobException e) {
						if (callback != null) {
							// A failed server fetch reports an empty string rather than any group
							// id.
							callback.onFail("");
						}
						return;
					}
					for (String id : groupids) {
						if (EMGroupManager.getInstance().getGroup(id) == null) {
							if (callback != null) {
								callback.onFail(id);
							}
							return;
						}
					}
					if (callback != null) {
						callback.onSuccess();
					}
				} else {
					if (callback != null) {
						callback.onSuccess();
					}
				}
			}
		});
	}
	
	/**
	 * False when the group is not in the local store, whatever its real setting is.
	 */
	public boolean isForbidden(String groupId) {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		return group != null && group.isMsgBlocked();
	}
	
	public static synchronized GroupManager getInstance() {
		if (instance == null) {
			instance = new GroupManager();
		}
		return instance;
	}
}
