/*
 * Wraps the system clipboard in a lazily created singleton. set writes plain text and, while
 * caching is enabled, also records each written string in an in-memory map that callers can read
 * or clear.
 */
package com.dorvonia.gcwds.helper;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dorvonia.gcwds.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 粘贴板帮助类
 */
public class ClipboardManagerHelper {
	private static ClipboardManagerHelper instance;
	
	private ClipboardManager clipboardManager;
	
	private boolean enableCache;
	/**
	 * Keyed by System.nanoTime() at the moment of each write; entries keep growing until
	 * clearCache is called.
	 */
	private Map<Long,Object> cacheMap;
	
	public ClipboardManagerHelper() {
		cacheMap = new HashMap<Long, Object>(0);
		
		clipboardManager = (ClipboardManager) BaseApplication.getInstance()
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	/**
	 * 剪贴板存放值
	 * @param data
	 */
	@SuppressLint("NewApi")
	public void set(String data) {
		clipboardManager.setPrimaryClip(ClipData.newPlainText("", data));
		if (enableCache) {
			cacheMap.put(System.nanoTime(), data);
		}
	}
	
	/**
	 * 获取剪贴板值
	 * @return
	 */
	@SuppressLint("NewApi")
	public ClipData get() {
		ClipData clip = clipboardManager.getPrimaryClip();
		
		return clip;
	}
	
	/**
	 * 是否开启缓存数据
	 * @return
	 */
	public boolean isEnableCache() {
		return enableCache;
	}
	
	/**
	 * 设置是否开启缓存数据
	 * @param enableCache
	 */
	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}
	
	/**
	 * 获取该次启动APP缓存的数据
	 * @return
	 */
	public Map<Long, Object> getCache() {
		// Returns the live map rather than a copy, so changes made by the caller alter the cache
		// itself.
		return cacheMap;
	}
	
	/**
	 * 清除数据
	 */
	public void clearCache() {
		cacheMap.clear();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the constructor
	 * fetches the clipboard service through BaseApplication.getInstance().
	 */
	public synchronized static ClipboardManagerHelper getInstance() {
		if (instance == null) {
			instance = new ClipboardManagerHelper();
		}
		return instance;
	}
}
