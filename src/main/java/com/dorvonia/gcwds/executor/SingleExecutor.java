/*
 * Runs submitted tasks one at a time, in submission order, on one shared normal-priority worker
 * thread; execute ignores a null Runnable.
 */
package com.dorvonia.gcwds.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SingleExecutor {
	/** 单线执行器 */
	private static final Executor RUNNABLE_EXECUTOR = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = null;
					try {
						t = new Thread(r);
						t.setName(getClass().getSimpleName());
						t.setPriority(Thread.NORM_PRIORITY);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return t;
				}
			});

	/**
	 * 执行runnable
	 * 
	 * @param runnable
	 */
	public static void execute(Runnable runnable) {
		if (null != runnable)
			RUNNABLE_EXECUTOR.execute(runnable);
	}
}
