/*
 * Runs submitted tasks on one shared static thread pool whose worker threads get normal priority;
 * execute hands any non-null Runnable to the pool and ignores null.
 */
package com.dorvonia.gcwds.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultiExecutor {
	/**
	 * 任务队列
	 */
	private static final LinkedBlockingQueue<Runnable> MESSAGE_QUEUE = new LinkedBlockingQueue<Runnable>();
	/**
	 * The queue has no capacity bound, so new work waits in it instead of making the pool grow
	 * past its 4 core threads toward the maximum of 48.
	 */
	private static final Executor RUNNABLE_EXECUTOR = new ThreadPoolExecutor(
			4, 48, 0L, TimeUnit.MILLISECONDS, MESSAGE_QUEUE,
			new ThreadFactory() {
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
