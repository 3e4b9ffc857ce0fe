/*
 * Mirrors contact events into the local user store and the invite-message table. Added and agreed
 * contacts are saved as User records with relation "1", and deleted ones with relation "3". The
 * matching invite messages are marked agreed, deleted, or written with an applying, agreed or
 * refused status. An invitation from a user already stored with relation "1" is accepted
 * automatically through EMChatManager, and any other invitation is stored as an applying message.
 * Only that auto-accept path returns true.
 */
package com.dorvonia.gcwds.listener;

import com.easemob.chat.EMChatManager;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.manager.UserManager;

import java.util.List;

/**
 * save contact details for current user
 *
 */
public class ContactGlobalListener implements ContactListener {
    public static final String TAG = "ContactGlobalListener";

    @Override
    public boolean onContactAdded(List<String> usernameList) {
        Console.d(TAG, "onContactAdded list is " + usernameList);
        // Each id gets a new User with only id and relation set; relation "1" is the value
        // onContactInvited tests before it auto-accepts.
        for (String userId : usernameList) {
            User user = new User();
            user.id = userId;
            user.relation = "1";
            UserManager.getInstance().saveUser(user);
        }

        InviteMessageDao inviteMessageDao = InviteMessageDao.getInstance();
        inviteMessageDao.update(usernameList, InviteMessage.InviteMesageStatus.AGREED);
        return false;
    }

    @Override
    public boolean onContactDeleted(List<String> usernameList) {
        Console.d(TAG, "onContactDeleted list is " + usernameList);
        for (String userId : usernameList) {
            User user = new User();
            user.id = userId;
            // Relation "3" fails the "1" test in onContactInvited, so a later invitation from a
            // deleted contact is queued, not auto-accepted.
            user.relation = "3";
            UserManager.getInstance().saveUser(user);
        }
        // delete invitation message
        InviteMessageDao inviteMessageDao = InviteMessageDao.getInstance();
        inviteMessageDao.delete(usernameList);
        return false;
    }

    @Override
    public boolean onContactInvited(String userId, String reason) {
        Console.d(TAG, "onContactInvited user id is " + userId + ", reason is " + reason);

        boolean handled = false;
        User user = UserManager.getInstance().getUser(userId);
        // automatically accept
        if (user != null && "1".equals(user.relation)) {
            try {
                EMChatManager.getInstance().acceptInvitation(userId);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            handled = true;
        } else {
            InviteMessageDao inviteMessageDao = InviteMessageDao.getInstance();
            InviteMessage msg = inviteMessageDao.getMessage(userId);
            // An existing message for this user is reused, so a repeat invitation keeps its first
            // time while reason and status are overwritten.
            if (msg == null) {
                msg = new InviteMessage();
                msg.setTime(System.currentTimeMillis());
            }
            msg.setFrom(userId);
            msg.setGroupId(null);
            msg.setGroupName(null);
            msg.setIsInviteFromMe(0);
            msg.setReason(reason);
            msg.setStatus(InviteMessage.InviteMesageStatus.APPLYING);
            inviteMessageDao.replace(msg);
        }
        return handled;
    }

    @Override
    public boolean onContactAgreed(String userId) {
        Console.d(TAG, "onContactAgreed user id is " + userId);
        User user = new User();
        user.id = userId;
        user.relation = "1";
        UserManager.getInstance().saveUser(user);

        // The user is saved first and then read back to get a display name for the reason text.
        user = UserManager.getInstance().getUser(userId);
        InviteMessageDao inviteMessageDao = InviteMessageDao.getInstance();
        InviteMessage msg = inviteMessageDao.getMessage(userId);
        // The reason is set only for a new message; an existing message keeps its earlier reason.
        if (msg == null) {
            msg = new InviteMessage();
            msg.setTime(System.currentTimeMillis());
            msg.setReason(user.getDisplayName() + " 同意了你的好友请求");
        }
        msg.setFrom(userId);
        msg.setGroupId(null);
        msg.setGroupName(null);
        // The flag is 1 here and in onContactRefused, against 0 for invitations received in
        // onContactInvited.
        msg.setIsInviteFromMe(1);
        msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
        inviteMessageDao.replace(msg);
        return false;
    }

    @Override
    public boolean onContactRefused(String userId) {
        Console.d(TAG, "onContactRefused user id is " + userId);
        User user = UserManager.getInstance().getUser(userId);
        InviteMessageDao inviteMessageDao = InviteMessageDao.getInstance();
        InviteMessage msg = inviteMessageDao.getMessage(userId);
        if (msg == null) {
            msg = new InviteMessage();
            msg.setTime(System.currentTimeMillis());
            // Falls back to the raw id when the user is unknown, e.g. id abc gives "abc" followed
            // by the refusal text.
            msg.setReason((user != null ? user.getDisplayName() : userId) + " 拒绝了你的好友请求");
        }
        msg.setFrom(userId);
        msg.setGroupId(null);
        msg.setGroupName(null);
        msg.setIsInviteFromMe(1);
        msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
        inviteMessageDao.replace(msg);
        return false;
    }

}
