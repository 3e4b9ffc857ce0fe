/*
 * An in-memory map of groups by id, filled from GroupDao when the single instance is first created
 * and written through to the DAO on every put. Reads never touch the database, so a group added to
 * the DAO by other code appears here only after reset. The first getInstance call does a database
 * read on the calling thread.
 */
package com.dorvonia.gcwds.manager;

import android.text.TextUtils;

import com.dorvonia.gcwds.data.Group;
import com.dorvonia.gcwds.db.GroupDao;
import com.dorvonia.gcwds.debug.Console;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupCache {
	
	private static GroupCache instance;
	
	public static final String TAG = "GroupCache";
	
	private ConcurrentHashMap<String, Group> groupCache;
	
	private GroupDao dao;
	
	private GroupCache() {
		groupCache = new ConcurrentHashMap<String, Group>();
		dao = new GroupDao();
		load();
	}
	
	private void load() {
		List<Group> groups = dao.getGroups();
		for(Group group : groups) {
			try {
				// ConcurrentHashMap rejects null keys and values, so a stored group with a null id
				// throws here; it is logged and skipped while the rest still load.
				groupCache.put(group.getId(), group);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
	}
	
	public void clear() {
		groupCache.clear();
	}
	
	/**
	 * Drops every entry and then reloads from the DAO, so cached groups not present in the
	 * database are lost.
	 */
	public void reset() {
		clear();
		load();
	}
	
	public Group get(String id) {
		// An empty or null id returns null before the lookup, which avoids ConcurrentHashMap
		// throwing on a null key.
		return TextUtils.isEmpty(id) ? null : groupCache.get(id);
	}
	
	public void put(Group group) {
		if (group == null || TextUtils.isEmpty(group.getId())) {
			return;
		}
		// The map is updated before the DAO write, and the DAO's returned row count is only
		// logged, so a failed write still leaves the group cached.
		groupCache.put(group.getId(), group);
		long number = dao.replace(group);
		Console.d(TAG, "replace result number is " + number);
	}
	
	/**
	 * Returns false for an empty id and for a group not in the cache.
	 */
	public boolean isTop(String id) {
		boolean isTop = false;
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		Group g = groupCache.get(id);
		if(g != null) {
			isTop = g.isTop();
		}
		return isTop;
	}
	
	public static synchronized GroupCache getInstance() {
		if (instance == null) {
			instance = new GroupCache();
		}
		return instance;
	}
}
