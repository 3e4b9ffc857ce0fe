/*
 * Static queue that collects user ids and completion listeners from callers and hands them in
 * batches to a single LoadUserInfoThread. Callers add to the pending set and queue. The worker
 * calls next() to move everything pending into the current set, works on that set, and reports
 * through callback(). Ids and listeners added during a batch therefore wait for the following
 * batch. The lock object guards this swap between pending and current.
 */
package com.dorvonia.gcwds.logic.user;

import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.LoadUserInfoCompleteListener;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UserLoader {

	public static final String TAG = "UserLoader";

	public enum CallbackStatus {
		SUCCESS, FAIL, NOTHING
	}
	
	/**
	 * 负责下载用户信息线程
	 */
	private static LoadUserInfoThread loaderThread;
	
	/**
	 * 当前执行时的回调列表
	 */
	private static ConcurrentLinkedQueue<LoadUserInfoCompleteListener> callbackList = new ConcurrentLinkedQueue<LoadUserInfoCompleteListener>();
	
	/**
	 * 后续执行时的回调列表（当前执行时也会接收新加的回调）
	 */
	private static ConcurrentLinkedQueue<LoadUserInfoCompleteListener> callbackList2 = new ConcurrentLinkedQueue<LoadUserInfoCompleteListener>();

	/**
	 * 当前需要加载的ID
	 */
	private static HashSet<String> idSet = new HashSet<String>();
	
	/**
	 * 后续需要加载的ID（当前执行任务时也会接受新加的Task）
	 */
	private static HashSet<String> idSet2 = new HashSet<String>();

	
	private static Object lock = new Object();


	/**
	 * Duplicate ids merge in the set. tryStart creates a new worker if none exists or the old one
	 * has terminated, and interrupts the worker so an idle one skips its sleep.
	 */
	public synchronized static void addTask(List<String> list,
			LoadUserInfoCompleteListener listener) {

		synchronized (lock) {
			if (listener != null) {
				callbackList2.add(listener);
			}
			idSet2.addAll(list);
		}
		
		tryStart();
	}
	
	private static synchronized void tryStart(){
		if (loaderThread == null
				|| loaderThread.getState() == Thread.State.TERMINATED) {
			loaderThread = new LoadUserInfoThread();
			loaderThread.start();
		}
		
		loaderThread.interrupt();
	}
	
	static boolean hasNext(){
		return idSet2.size() > 0;
	}
	
	static void next(){
		synchronized (lock) {
			callbackList.clear();
			callbackList.addAll(callbackList2);
			callbackList2.clear();
			
			idSet.clear();
			idSet.addAll(idSet2);
			idSet2.clear();
		}
	}
	
	/**
	 * 回调 
	 */
	static void callback(CallbackStatus status){
		// Each listener is called inside its own try, so an exception from one still lets the
		// others run.
		for(LoadUserInfoCompleteListener listener : callbackList){
			try{
				switch (status) {
				case SUCCESS:
					listener.onSuccess();
					break;
				case FAIL:
					listener.onError();
					break;
				case NOTHING:
					listener.onNothing();
					break;
				default:
					break;
				}
			} catch (Exception e){
				Console.printStackTrace(e);
			}
		}
	}

	public static HashSet<String> getIdSet() {
		return idSet;
	}
}
