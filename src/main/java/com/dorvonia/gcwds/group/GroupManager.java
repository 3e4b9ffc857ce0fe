/*
 * Keeps an in-memory map of groups by id, filled from GroupDao when the single shared instance is
 * first created and updated along with the table on each put. get and isTop read only the map,
 * never the database.
 */
package com.dorvonia.gcwds.group;

import android.text.TextUtils;

import com.dorvonia.gcwds.debug.Console;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理群组管理器，启动时被初始化， 客户端才能使用 群组管理器保存了群组的状态信息，包括是否置顶等信息
 *
 */
public class GroupManager {

    public static final String TAG = "GroupManager";
    private static GroupManager instance;
    private ConcurrentHashMap<String, Group> groupCache;
    private GroupDao dao;

    private GroupManager() {
        groupCache = new ConcurrentHashMap<String, Group>();
        dao = new GroupDao();
        // Runs before getInstance returns, so the first call blocks on the full table read.
        load();
    }

    /**
     * 加载列表
     */
    private void load() {
        List<Group> groups = dao.getGroups();
        for (Group group : groups) {
            try {
                // ConcurrentHashMap rejects a null key, so a row with a null id throws here and
                // only that row is skipped.
                groupCache.put(group.getId(), group);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
        }
    }

    /**
     * 清空缓存，置空缓存列表
     */
    public void clear() {
        // Empties only the cache; table rows stay, and reset reloads them.
        groupCache.clear();
    }

    /**
     * 重新加载
     */
    public void reset() {
        clear();
        load();
    }

    /**
     * 获取群组
     */
    public Group get(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        return groupCache.get(id);
    }

    /**
     * 更新缓存
     */
    public void put(Group group) {
        if (group == null) {
            return;
        }
        if (TextUtils.isEmpty(group.getId())) {
            return;
        }
        // The cache is updated before the write and stays updated even if the database replace
        // fails.
        groupCache.put(group.getId(), group);

        long number = dao.replace(group);
        Console.d(TAG, "replace result number is " + number);
    }

    /**
     * 是否置顶
     */
    public boolean isTop(String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id)) {
            Group group = groupCache.get(id);
            if (group != null) {
                // An id that is absent from the cache gives false, even if the table holds it.
                result = group.isTop();
            }
        }
        return result;
    }

    /**
     * 单实例对象
     */
    public synchronized static GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }
}
