/*
 * Keeps every download item in one static registry, keyed by type and task id, with one manager
 * per type, a task count per type and a count of running items per type. Managers must be
 * registered first, because add stores an item only when its type has a manager and then asks that
 * manager to react to the current network state. Items report back through statusChanged, which
 * keeps the running count that start and check compare against the shared parallel cap. Network
 * events go only to managers of types that hold tasks.
 */
package com.dorvonia.lib.download;

import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.lib.download.exceptions.TaskExistsException;
import com.dorvonia.lib.download.exceptions.TaskNotExistsException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class DownloadService {

	/**
	 * At most one manager per type, because register ignores a second manager of the same type.
	 */
	private static HashMap<String, DownloadManager> managers = new HashMap<String, DownloadManager>();
	/**
	 * Keys come from getItemId, so the same taskId can exist under different types.
	 */
	private static HashMap<String, DownloadItem> tasks = new HashMap<String, DownloadItem>();
	/**
	 * Raised by add and lowered by remove; the network methods skip types whose count is missing
	 * or zero.
	 */
	private static HashMap<String, Integer> taskCount = new HashMap<String, Integer>();
	/**
	 * Set to 0 by register and changed only by statusChanged, on transitions into or out of
	 * RUNNING.
	 */
	private static HashMap<String, Integer> runnings = new HashMap<String, Integer>();
	/**
	 * The cap applies to each type on its own, not to all types together.
	 */
	private static int parallel = 1;

	public interface DownloadUi {
		public void refresh();
	}

	/**
	 * Needs both a registered manager and a stored item, so items left behind by unregister report
	 * false.
	 */
	public static synchronized boolean exists(String type,String taskId) {
		boolean val = false;
		try {
			if(managers.containsKey(type) && tasks.containsKey(getItemId(type, taskId))) {
				val = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Example: type "video" and taskId "42" give the key "video:42".
	 */
	private static String getItemId(String type,String taskId) {
		return type + ":" + taskId;
	}
	
	/**
	 * Running items are pended before the maps are cleared, because after that they can no longer
	 * be reached; managers must then be registered again.
	 */
	public static void dismiss() {
		stopAll();
		managers.clear();
		tasks.clear();
		taskCount.clear();
		runnings.clear();
	}
	
	/**
	 * A duplicate throws, but a type with no manager silently stores nothing.
	 */
	public static synchronized void add(String type,String taskId,DownloadTask task) throws TaskExistsException {
		if(exists(type,taskId)) {
			throw new TaskExistsException();
		}
		if(managers.containsKey(type)) {
			int count;
			if(taskCount.containsKey(type)) {
				count = taskCount.get(type);
			} else {
				count = 0;
			}
			count++;
			tasks.put(getItemId(type,taskId), new DownloadItem(task));
			taskCount.put(type, count);
			// A network type not listed here triggers no callback.
			switch (NetworkHelper.getNetworkType()) {
			case UNKNOWN:
			case NO:
				managers.get(type).onDisconnect();
				break;
			case G2:
			case G3:
			case G4:
				managers.get(type).onConnectOther();
				break;
			case WIFI:
				managers.get(type).onConnectWifi();
				break;
			}
		}
	}
	
	public static synchronized boolean remove(String type,String taskId) throws TaskNotExistsException {
		if(!exists(type,taskId)) {
			throw new TaskNotExistsException();
		}
		if(!managers.containsKey(type)) {
			return false;
		}
		// A missing count is treated as 1, so the decrement lands at 0.
		int count;
		if(taskCount.containsKey(type)) {
			count = taskCount.get(type);
		} else {
			count = 1;
		}
		count--;
		DownloadItem item = tasks.get(getItemId(type,taskId));
		// Removing a running item stops it, which releases its slot in the type's running count.
		if(item.getStatus() == Status.RUNNING) {
			item.pause();
		}
		tasks.remove(getItemId(type,taskId));
		taskCount.put(type, count);
		return true;
	}
	
	/**
	 * A second manager of an existing type is ignored, and the first manager's running count is
	 * kept.
	 */
	public static void register(DownloadManager downloadManager) {
		if(!managers.containsKey(downloadManager.getType())) {
			managers.put(downloadManager.getType(), downloadManager);
			runnings.put(downloadManager.getType(), 0);
		}
	}

	/**
	 * Items and task counts of the type stay in place.
	 */
	public static void unregister(DownloadManager downloadManager) {
		if(managers.containsKey(downloadManager.getType())) {
			managers.remove(downloadManager.getType());
			runnings.remove(downloadManager.getType());
		}
	}

	/**
	 * Starts at most one item: the first paused or pending item of the type in HashMap order,
	 * which has no fixed order. The loop stops at that item even when no slot is free, and then
	 * returns false.
	 */
	public static synchronized boolean start(String type) {
		Iterator<Entry<String, DownloadItem>> iter;
		Entry<String, DownloadItem> entry;
		DownloadItem item;
		boolean result = false;
		if(isOnline()) {
			iter = tasks.entrySet().iterator();
			while(iter.hasNext()) {
				entry = iter.next();
				item = entry.getValue();
				if(item.getType().equals(type) && (item.getStatus() == Status.PAUSED || item.getStatus() == Status.PENDING)) {
					Integer running = runnings.get(type);
					if(running.intValue() < parallel) {
						result = item.start();
					}
					break;
				}	
			}
		}
		return result;
	}
	
	/**
	 * Offline returns false before the id is checked. When the type is full, the item is marked
	 * PENDING so that check can start it later.
	 */
	public static synchronized boolean start(String type,String id) throws TaskNotExistsException {
		if(!isOnline()) {
			return false;
		}
		DownloadItem task = tasks.get(getItemId(type,id));
		if(task == null) {
			throw new TaskNotExistsException();
		}
		int running = runnings.get(type);
		if(running >= parallel) {
			task.setStatus(Status.PENDING);
			return false;
		}
		return task.start();
	}
	
	/**
	 * Only a running item is paused; any other status returns false.
	 */
	public static boolean pause(String type,String id) throws TaskNotExistsException {
		DownloadItem task = tasks.get(getItemId(type,id));
		if(task == null) {
			throw new TaskNotExistsException();
		}
		if(task.getStatus() != Status.RUNNING) {
			return false;
		}
		return task.pause();
	}

	/**
	 * Running items go to PENDING, not PAUSED, so start and check can pick them up again.
	 */
	public static synchronized void stop(String type) {
		Iterator<Entry<String, DownloadItem>> iter = tasks.entrySet().iterator();
		DownloadItem item;
		Entry<String, DownloadItem> entry;
		while(iter.hasNext()) {
			entry = iter.next();
			item = entry.getValue();
			if(item.getType().equals(type) && item.getStatus() == Status.RUNNING) {
				item.pend();
			}
		}
	}

	private static synchronized void stopAll() {
		Iterator<Entry<String, DownloadItem>> iter = tasks.entrySet().iterator();
		DownloadItem item;
		Entry<String, DownloadItem> entry;
		while(iter.hasNext()) {
			entry = iter.next();
			item = entry.getValue();
			if(item.getStatus() == Status.RUNNING) {
				item.pend();
			}
		}
	}

	/**
	 * Like connectWifi and connectOther, only types with at least one task are told.
	 */
	public static void onDisconnect() {
		Iterator<Entry<String, DownloadManager>> iter = managers.entrySet().iterator();
		Entry<String, DownloadManager> entry;
		String type;
		DownloadManager manager;
		while(iter.hasNext()) {
			entry = iter.next();
			type = entry.getKey();
			manager = entry.getValue();
			if(taskCount.get(type) != null && taskCount.get(type) > 0) {
				manager.onDisconnect();
			}
		}
	}

	public static void connectWifi() {
		Iterator<Entry<String, DownloadManager>> iter = managers.entrySet().iterator();
		Entry<String, DownloadManager> entry;
		String type;
		DownloadManager manager;
		while(iter.hasNext()) {
			entry = iter.next();
			type = entry.getKey();
			manager = entry.getValue();
			if(taskCount.get(type) != null && taskCount.get(type) > 0) {
				manager.onConnectWifi();
			}
		}
	}

	public static void connectOther() {
		Iterator<Entry<String, DownloadManager>> iter = managers.entrySet().iterator();
		Entry<String, DownloadManager> entry;
		String type;
		DownloadManager manager;
		while(iter.hasNext()) {
			entry = iter.next();
			type = entry.getKey();
			manager = entry.getValue();
			if(taskCount.get(type) != null && taskCount.get(type) > 0) {
				manager.onConnectOther();
			}
		}
	}
	
	/**
	 * Progress for a type with no manager is dropped.
	 */
	public static void progressChanged(String type, String id, double progress, long downloadLength, long totalLength) {
		if(managers.containsKey(type)) {
			DownloadManager manager = managers.get(type);
			manager.progressChanged(id, progress,downloadLength, totalLength);
		}
	}

	/**
	 * Example: RUNNING to PAUSED gives -1, PENDING to RUNNING gives +1, and RUNNING to RUNNING
	 * leaves the count unchanged.
	 */
	public static void statusChanged(String type, String id, Status status, Status old) {
		if(managers.containsKey(type)) {
			int running = runnings.get(type);
			if(old == Status.RUNNING) {
				running--;
			}
			if(status == Status.RUNNING) {
				running++;
			}
			runnings.put(type, running);
			DownloadManager manager = managers.get(type);
			manager.statusChanged(id, status, old);
		}
	}

	/**
	 * When a slot is free and the network is up, pending items of the type are started; when the
	 * type is full or offline, its running items are pended. Example: with parallel 3 and running
	 * 1, count is 2, so at most two pending items start before the loop breaks. With running 4,
	 * count is 1, so one running item is pended. Offline, the loop never breaks early.
	 */
	public static synchronized void check(String type) {
		if(!managers.containsKey(type)) {
			return;
		}
		DownloadItem task;
		Iterator<String> iter;
		String id;
		int running = runnings.get(type), count;
		// slotFree is computed once, so count alone limits how many items change state.
		boolean slotFree = (running < parallel) , canDownload;
		count = Math.abs((running - parallel));
		canDownload = isOnline();
		iter = tasks.keySet().iterator();
		while(iter.hasNext()) {
			id = iter.next();
			task = tasks.get(id);
			if(!task.getType().equals(type)) {
				continue;
			}
			if(slotFree && (task.getStatus() == Status.PENDING) && canDownload) {
				task.start();
				count--;
			}
			if((!slotFree || !canDownload) && task.getStatus() == Status.RUNNING) {
				task.pend();
				count--;
			}
			if((count <= 0) && canDownload) {
				break;
			}
		}
	}

	public static int getParallel() {
		return parallel;
	}

	public static void setParallel(int parallel) {
		DownloadService.parallel = parallel;
	}
	
	public static int getTaskCount(String type) {
		return taskCount.get(type);
	}
	
	/**
	 * Counts items across all types.
	 */
	public static int getTotalTaskCount() {
		return tasks.size();
	}
	
	public static boolean isOnline() {
		return NetworkHelper.isNetworkConnected();
	}
	
}
