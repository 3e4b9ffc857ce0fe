/*
 * Creates a private group chat from contacts picked in SelectContactsActivity, then opens it. On
 * start it asks for members with the current user preselected; onActivityResult passes a non-empty
 * choice to createGroup. createGroup runs on ThreadExecutor, checks the member count, names the
 * group after the current user and the first chosen member, creates it through EMGroupManager and
 * jumps to MainActivity's group chat. Each outcome ends with finish; the screen has no layout of
 * its own.
 */
package com.dorvonia.gcwds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.widget.UserToast;

import java.util.ArrayList;

public class GroupCreateActivity extends BaseActivity {
    private static final int REQUEST_CODE_MEMBERS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestMembers();
    }

    private void requestMembers() {
        Intent intent = new Intent(this, SelectContactsActivity.class);
        intent.putExtra("title", "增加群组成员");
        intent.putExtra(SelectRecentContactsActivity.BUNDLE_FILTER, SelectRecentContactsActivity.FILTER_FRIEND);

        ArrayList<String> defaultValues = new ArrayList<>();
        defaultValues.add(CurrentUser.getId());
        // With only the current user preselected, the picker allows 1 + 5 = 6 selections.
        intent.putExtra("max_count", defaultValues.size() + 5);
        intent.putStringArrayListExtra("default_values", defaultValues);
        startActivityForResult(intent, REQUEST_CODE_MEMBERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancel, closes the screen whatever the request code,
        // and nothing is created.
        if (Activity.RESULT_OK != resultCode) {
            finish();
            return;
        }

        if (REQUEST_CODE_MEMBERS == requestCode) {
            ArrayList<String> members = data
                    .getStringArrayListExtra("values");
            if ((members == null) || (members.size() == 0)) {
                UserToast.show("创建群组失败，没有选择要加入群组的好友");
                finish();
                return;
            }

            createGroup(members);
        }
    }

    private void createGroup(final ArrayList<String> values) {
        showProgress("正在创建群聊...");
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Adds one for the current user, who is inserted into the list later; for example
                // 200 chosen gives 201 and is rejected.
                if ((values.size() + 1) > 200) {
                    hideProgress();
                    UserToast.show("选择人数超出了限制，请重新选择");
                    finish();
                    return;
                }

                if (values.size() < 1) {
                    hideProgress();
                    UserToast.show("没有选择其他人，无法创建群聊");
                    finish();
                    return;
                }

                // The group name uses only the first chosen member; if that user can't be found,
                // no group is created.
                User friend = UserManager.getInstance()
                        .getUser(values.get(0), false);
                if (null == friend) {
                    hideProgress();
                    UserToast.show("软件出错了，请重新再试。原因: 当前聊天用户不存在");
                    finish();
                    return;
                }

                // For nickname "A" and display name "B" the name is "A、B".
                String groupName = new StringBuilder()
                        .append(CurrentUser.getUser().getNickname())
                        .append("、").append(friend.getDisplayName())
                        .toString();
                // Puts the current user first in the member array passed to createPrivateGroup;
                // this changes the caller's list itself.
                values.add(0, CurrentUser.getId());
                try {
                    String desc = "";
                    EMGroup group = EMGroupManager.getInstance()
                            .createPrivateGroup(groupName, desc,
                                    values.toArray(new String[0]), true, 200);

                    Intent intent = new Intent(GroupCreateActivity.this,
                            MainActivity.class);
                    intent.putExtra("bundle_jump", "ChatActivity");
                    intent.putExtra("chat_type", "GroupChat");
                    intent.putExtra("your_id", group.getGroupId());
                    startActivity(intent);
                    hideProgress();
                } catch (Exception e) {
                    hideProgress();
                    UserToast.show("软件出错了，请重新再试。原因: 创建群聊失败");
                }
                // Reached after both a successful creation and a caught failure; the earlier
                // checks finish and return on their own.
                finish();
            }
        });
    }

    /**
     * The screen shows only the progress indicator and the picker, so these overrides stay empty.
     */
    @Override
    public void loadViewLayout() {
    }

    @Override
    public void findViewById() {
    }

    @Override
    public void setListener() {
    }
}
