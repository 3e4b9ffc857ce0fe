/*
 * Shows short centered toasts from any thread by posting the work to a main-looper Handler, so
 * callers need not be on the UI thread. Failures while building or showing the toast are logged
 * instead of thrown.
 */
package com.dorvonia.gcwds.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.debug.Console;

/**
 * @Title: UserToast.java
 * @Description: show toast information
 */
public class UserToast {

    /**
     * Bound to the main looper. handleMessage is empty because only post is used.
     */
    private static final Handler EVENT_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public static void show(final Context context, final String toast) {
        EVENT_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast t = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
            }
        });
    }

    public static void show(String toast) {
        // Uses the application instance as context, so no activity reference is held.
        show(BaseApplication.getInstance(), toast);
    }

    public static void show(int resId) {
        Context context = BaseApplication.getInstance();
        // The resource is resolved on the calling thread, before the post.
        show(context, context.getString(resId));
    }

}
