package com.dorvonia.gcwds.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在应用级别的Handler
 */
public class UIExecutor
{
    public static final String TAG = "UIExecutor";
    
    /**主Handler*/
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper())
    {
        // Plain messages sent to this handler are dropped. Only posted runnables do any work.
        @Override
        public void handleMessage(Message msg)
        {
        }
    };

    /**
     * post一个runnable，这个runnable将会在绑定Handler的线程中执行，然后callback处理了
     * @param r runnable对象
     */
    public static void post(Runnable r)
    {
        MAIN_HANDLER.post(r);
    }
    
    /**
     * 把一个runnnalbe放到消息队列的头部，记住，要尽量不常用这个函数
     * @param r runnable对象
     */
    public static void postAtFrontOfQueue(Runnable r)
    {
        // This jumps ahead of all pending work on the main thread, including input and drawing.
        MAIN_HANDLER.postAtFrontOfQueue(r);
    }
    
    /**
     * post一个runnable，这个runnable将会在绑定Handler的线程中执行，然后delayMillis时间后执行，所以callback就延迟了delayMillis时间后处理
     * @param r runnable对象
     * @param delayMillis 延迟多久
     */
    public static void postDelayed(Runnable r, long delayMillis)
    {
        MAIN_HANDLER.postDelayed(r, delayMillis);
    }

    /**
     * post一个runnable，这个runnable将会在绑定Handler的线程中执行，但是uptimeMillis表示锁定执行任务的指定时间，除非另有说明，时间使用SystemClock.uptimeMillis时钟
     * @param r runnable对象
     * @param uptimeMillis 执行任务的时间点
     */
    public static void postAtTime(Runnable r, long uptimeMillis)
    {
        MAIN_HANDLER.postAtTime(r, uptimeMillis);
    }
    
    
    /**
     * post一个runnable，这个runnable将会在绑定Handler的线程中执行，但是uptimeMillis表示锁定执行任务的指定时间，除非另有说明，时间使用SystemClock.uptimeMillis时钟
     * @param r runnable对象
     * @param token 在post的时候指定一个id，这样在通过removeCallbacksAndMessages取消消息的时候，只要指定这个token为id就可以取消了
     * @param uptimeMillis 执行任务的时间点
     */
    public static void postAtTime(Runnable r, Object token, long uptimeMillis)
    {
        // Passing the same token to removeCallbacksAndMessages cancels every runnable posted with
        // that token.
        MAIN_HANDLER.postAtTime(r, token, uptimeMillis);
    }
    
    /**
     * 得到主Handler
     * @return main handler
     */
    public static Handler getMainHandler()
    {
        // This handler is shared by every caller. Removing callbacks with a null token clears work
        // that other classes posted.
        return MAIN_HANDLER;
    }
}
