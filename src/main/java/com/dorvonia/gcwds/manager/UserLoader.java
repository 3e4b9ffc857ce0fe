/*
 * Collects user ids to load, together with listeners to notify, in two stages. addTask fills a
 * pending id set and listener queue, and next moves them into the current batch and clears the
 * pending ones. tryStart keeps one worker thread, starting a new one when none exists or the last
 * has terminated, and interrupts it on every call. callback then reports one status to every
 * listener of the current batch.
 */
package com.dorvonia.gcwds.manager;

import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UserLoader {

	public static final String TAG = "UserLoader";

	public enum CallbackStatus {
		SUCCESS, FAIL, NOTHING
	}

	private static LoadUserInfoThread loaderThread;

	private static ConcurrentLinkedQueue<LoadUserInformationListener> callbackList = new ConcurrentLinkedQueue<LoadUserInformationListener>();

	private static ConcurrentLinkedQueue<LoadUserInformationListener> callbackList2 = new ConcurrentLinkedQueue<LoadUserInformationListener>();

	private static HashSet<String> idSet = new HashSet<String>();

	private static HashSet<String> idSet2 = new HashSet<String>();

	private static Object lock = new Object();

	/**
	 * Ids go into a set, so duplicates requested before the next batch collapse into one.
	 */
	public synchronized static void addTask(List<String> ids,
			LoadUserInformationListener completeListener) {
		synchronized (lock) {
			if (completeListener != null) {
				callbackList2.add(completeListener);
			}
			idSet2.addAll(ids);
		}

		tryStart();
	}

	private synchronized static void tryStart() {
		if (loaderThread == null
				|| loaderThread.getState() == Thread.State.TERMINATED) {
			loaderThread = new LoadUserInfoThread();
			loaderThread.start();
		}

		loaderThread.interrupt();
	}

	static boolean hasNext() {
		return idSet2.size() > 0;
	}

	/**
	 * Replaces the current batch rather than appending to it, so the ids and listeners of the
	 * previous batch are dropped.
	 */
	static void next() {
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
	 * A listener that throws is logged and the remaining listeners are still notified.
	 */
	static void callback(CallbackStatus status) {
		for (LoadUserInformationListener completeListener : callbackList) {
			try {
				switch (status) {
				case SUCCESS:
					completeListener.onSuccess();
					break;
				case FAIL:
					completeListener.onError();
					break;
				case NOTHING:
					completeListener.onNothing();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
	}

	public static HashSet<String> getIdSet() {
		return idSet;
	}
}
