/*
 * Raises system notifications for friend requests, acceptances and refusals. Each one carries a
 * launch intent for the app itself, with a bundle_jump extra of ProfileActivity and the sender as
 * user_id. Only users that UserManager already knows get a notification. Add and delete events are
 * ignored, and every handler returns false.
 */
package com.dorvonia.gcwds.listener;

import android.content.Intent;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.manager.NotifyManager;
import com.dorvonia.gcwds.manager.UserManager;

import java.util.List;

public class ContactNotificationListener implements ContactListener {


    @Override
    public boolean onContactDeleted(List<String> usernameList) {
        return false;
    }

    @Override
    public boolean onContactInvited(String username, String reason) {
        User user = UserManager.getInstance().getUser(username);
        // 只有已知用户才显示通知
        if (user != null) {
            // The intent starts the app's own launcher activity, and the extras carry which screen
            // to open and for which user.
            Intent intent = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(
                    BaseApplication.getInstance().getApplicationInfo().packageName);
            intent.putExtra("bundle_jump", "ProfileActivity");
            intent.putExtra("user_id", username);

            // Each notification takes the next number from NotifyManager, so successive requests
            // get separate numbers; the text is the display name, a request line, and the sender's
            // reason.
            NotifyManager.getInstance().showNotification(username, intent, NotifyManager.getInstance().getNextNotificationNum(), user.getDisplayName(), user.getDisplayName() + "请求加你为好友", reason);
        }
        return false;
    }

    @Override
    public boolean onContactAdded(List<String> usernameList) {
        return false;
    }

    @Override
    public boolean onContactAgreed(String username) {
        User user = UserManager.getInstance().getUser(username);
        if (user != null) {
            Intent intent = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(
                    BaseApplication.getInstance().getApplicationInfo().packageName);
            intent.putExtra("bundle_jump", "ProfileActivity");
            intent.putExtra("user_id", username);

            // Same pattern as for invitations, with fixed agreement text in place of a reason.
            NotifyManager.getInstance().showNotification(username, intent, NotifyManager.getInstance().getNextNotificationNum(), user.getDisplayName(), user.getDisplayName() + "同意了你的好友请求", "同意了你的好友请求");
        }
        return false;
    }

    @Override
    public boolean onContactRefused(String username) {
        User user = UserManager.getInstance().getUser(username);
        if (user != null) {
            Intent intent = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(
                    BaseApplication.getInstance().getApplicationInfo().packageName);
            intent.putExtra("bundle_jump", "ProfileActivity");
            intent.putExtra("user_id", username);

            NotifyManager.getInstance().showNotification(username, intent, NotifyManager.getInstance().getNextNotificationNum(), user.getDisplayName(), user.getDisplayName() + "拒绝了你的好友请求", "拒绝了你的好友请求");
        }
        return false;
    }
}
