/*
 * A shared background pool for Runnables. It has four core threads that read from one unbounded
 * queue, so tasks beyond the four running ones wait in the queue instead of starting more threads.
 * Null runnables are dropped.
 */
package com.dorvonia.gcwds.executor;

import com.dorvonia.gcwds.debug.Console;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * runnable线程池
 * 
 */
public class ThreadExecutor
{

    /**消息池*/
    private static final LinkedBlockingQueue<Runnable> MESSAGE_QUEUE = new LinkedBlockingQueue<Runnable>();
    
    /**命令执行器*/
    private static final Executor RUNNABLE_EXECUTOR = new ThreadPoolExecutor( 4, 48, 0, TimeUnit.MILLISECONDS, MESSAGE_QUEUE,
            new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = null;
                    try
                    {
                        t = new Thread(r);
                        t.setName(getClass().getSimpleName());
                        // MAX_PRIORITY / 2 is 10 / 2 = 5, the normal thread priority.
                        t.setPriority(Thread.MAX_PRIORITY / 2);
                    }
                    catch (Exception e)
                    {
                        Console.printStackTrace(e);
                    }

                    return t;
                }
            });
    
    public static void execute(Runnable runnable)
    {
        // A null task is ignored here, because the executor rejects null.
        if(runnable != null)
        {
            RUNNABLE_EXECUTOR.execute(runnable);
        }
    }
}
