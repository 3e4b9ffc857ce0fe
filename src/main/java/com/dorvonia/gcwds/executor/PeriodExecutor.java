/*
 * Runs delayed and fixed-rate tasks on one shared single-thread scheduler held in a static field.
 * Both schedule methods replace that scheduler with a new one if it has been shut down, so
 * scheduling after shutdown() starts a fresh thread rather than being rejected.
 */
package com.dorvonia.gcwds.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时的执行
 *
 */
public class PeriodExecutor
{
    /**
     * One thread, so tasks run one at a time and a long task delays the ones after it.
     */
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    
    private PeriodExecutor()
    {
        
    }
    
    /**
     * 延迟执行
     * @param command 命令
     * @param delay 延迟
     * @param unit 时间单位
     */
    public static void schedule(Runnable command, long delay, TimeUnit unit)
    {
        if(executor.isShutdown() || executor.isTerminated())
        {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        
        executor.schedule(command, delay, unit);
    }
    
    /**
     * 延迟执行
     * @param command 命令
     * @param delay 延迟多久
     * @param period 多久后再执行
     * @param unit 时间单位
     */
    public static void schedule(Runnable command, long delay, long period, TimeUnit unit)
    {
        if(executor.isShutdown() || executor.isTerminated())
        {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        
        // Under fixed rate, a run that throws suppresses all later runs of that task.
        executor.scheduleAtFixedRate(command, delay, period, unit);
    }
    
    /**
     * 关闭执行器
     */
    public static void shutdown()
    {
        if(!executor.isShutdown() && !executor.isTerminated())
        {
            // After this, already queued one-shot delayed tasks still run by default, while
            // periodic tasks are cancelled.
            executor.shutdown();
        }
    }

}
