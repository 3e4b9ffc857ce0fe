/*
 * Reacts to the app-wide connection going up or down. It tells DownloadService about the change
 * and records a code in GlobalStatus.network. For two server error codes it also posts a
 * notification that opens the app's launch intent carrying a LoginActivity jump extra, then logs
 * the user out. Both callbacks return false.
 */
package com.dorvonia.lib.download;

import android.content.Intent;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.listener.ConnectionListener;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.NotifyManager;

public class ConnectionGlobalListener implements ConnectionListener {
    @Override
    public boolean onDisconnected(int errorCode) {
        DownloadService.onDisconnect();

        // -1002 is stored when a network is still present and -1001 when none is. The branches
        // below may overwrite this value.
        if (NetworkHelper.isNetworkConnected()) {
            GlobalStatus.network = -1002;
        } else {
            GlobalStatus.network = -1001;
        }


        // 根据错误码做出处理
        if (errorCode == -1023) { // 被迫下线
            String title = "您已被迫下线";
            String ticker_text = "您的帐号已经禁止登录";
            String content = "您的帐号已经禁止登录";
            Intent intent;
            // Reuses the launch intent of this app's own package, marked with the bundle_jump
            // extra naming LoginActivity.
            intent = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(BaseApplication.getInstance().getApplicationInfo().packageName);

            intent.putExtra("bundle_jump", "LoginActivity");
            NotifyManager.getInstance().showNotification("", intent,
                        NotifyManager.getInstance().getNextNotificationNum(), title, ticker_text, content);



            // Logout comes after the notification. The network code is then forced to -1002,
            // whatever the check above found.
            DorvoniaMananger.getInstance().logout();
            GlobalStatus.network = -1002;
        } else if (errorCode == -1014) { // 有个账号在其他地方登录
            String title = "您已被迫下线";
            String ticker_text = "您的帐号已经在其他设备登录";
            String content = "您的帐号已经在其他设备登录";
            Intent intent;
            // Same steps as the branch above, differing only in the notification text.
            intent = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(BaseApplication.getInstance().getApplicationInfo().packageName);

            intent.putExtra("bundle_jump", "LoginActivity");
            NotifyManager.getInstance().showNotification("", intent,
                    NotifyManager.getInstance().getNextNotificationNum(), title, ticker_text, content);



            DorvoniaMananger.getInstance().logout();
            GlobalStatus.network = -1002;
        }

        return false;
    }

    @Override
    public boolean onConnected() {
        // Wi-Fi and other network types reach different DownloadService entry points.
        if (NetworkHelper.getNetworkType() == NetworkHelper.NetworkType.WIFI) {
            DownloadService.connectWifi();
        } else {
            DownloadService.connectOther();
        }

        // 0 is stored on connect, replacing either disconnect code.
        GlobalStatus.network = 0;

        return false;
    }
}
