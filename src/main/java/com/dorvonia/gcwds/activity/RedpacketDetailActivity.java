/*
 * Shows the details of one red packet: the current user's avatar, the packet's total amount, its
 * number of uncompleted tasks and a list of its walk tasks. The packet id and a minimum withdrawal
 * amount come from the launching Intent. The id is sent through WalkHelper, and a successful
 * ScRedPacketStatus reply fills the two text fields and builds a WalkTaskAdapter that is also
 * given the withdrawal minimum. Failures only show a toast, and Back from the title bar or the
 * system opens MainActivity.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.WalkTaskAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.walk.WalkHelper;
import com.dorvonia.gcwds.widget.CircleImageView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.ScRedPacketStatus;
import com.dorvonia.protocol.message.WalkTask;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Pkg:com.dorvonia.gcwds.activity
 * @Title:RedpacketDetailActivity
 * @目的:红包详情
 */
public class RedpacketDetailActivity extends BaseActivity {
    public static final String TAG = "RedpacketDetailActivity";
    //标题栏
    private SecondaryTitleBarView titlebar;

    private CircleImageView ciAvatar;
    private TextView tvAccount;
    private TextView tvTaskInfo;
    private ListView lvWalkTask;

    //WalkTaskList
    private List<WalkTask> taskList = new ArrayList<WalkTask>();
    private WalkTaskAdapter adapter;

    private String redpacketId;

    private float amount = 0; //红包总金额
    private int unCompletedCount = 0; //未完成任务数量
    private float minWithdraw = 0;//最小可提现金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it uses ciAvatar and the other views, which must
        // already be bound by then.
        initdata();
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_redpacket_detail);
    }

    @Override
    public void findViewById() {
        ciAvatar = (CircleImageView) findViewById(R.id.ci_avatar);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvTaskInfo = (TextView) findViewById(R.id.tv_task_info);
        lvWalkTask = (ListView) findViewById(R.id.lv_walk_task);
        titlebar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
    }

    /**
     * 红包ID 发送一个获取红包具体详情的方法;
     */
    private void initdata(){

        DisplayImageOptions options = ImageLoaderHelper.getInstance().getDefaultAvatarOptions();
        ImageLoader.getInstance().displayImage(CurrentUser.getUser().getThumbUrl(),ciAvatar, options);
        // getStringExtra gives null when the extra is absent, and that null is passed to
        // getRedpacketInfo unchanged.
        redpacketId = getIntent().getStringExtra("redpacket_id");
        // Falls back to 10 when the launcher supplied no minimum; the value is only passed on to
        // the adapter.
        minWithdraw = getIntent().getFloatExtra("minwithdraw",10.f);
        WalkHelper.getInstance().getRedpacketInfo(redpacketId,new ServiceCallback<ScRedPacketStatus>() {
            @Override
            public void onSuccess(ScRedPacketStatus scRedPacketStatus) {
                // A delivered reply can still report failure through its success flag, which is
                // handled in the else branch below.
                if(scRedPacketStatus.success){
                    Console.d(TAG,"ScRedPacketStatus success is " + scRedPacketStatus);
                    amount = scRedPacketStatus.getAmount();
                    unCompletedCount = scRedPacketStatus.getUncompletedCount();
                    taskList = scRedPacketStatus.getTasks();

                    // The adapter is built here, but every view change is posted with
                    // runOnUiThread so it runs on the UI thread whichever thread delivers the
                    // callback.
                    adapter = new WalkTaskAdapter(RedpacketDetailActivity.this,taskList,R.layout.item_walk_task_in_redpacket,minWithdraw);
                    RedpacketDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Floats print in Java's default form, so an amount of 12.5f shows as
                            // "12.5" and 10f as "10.0".
                            tvAccount.setText(String.valueOf(amount));
                            tvTaskInfo.setText(String.valueOf(unCompletedCount));
                            lvWalkTask.setAdapter(adapter);
                        }
                    });
                }else {
                    Console.d(TAG,"ScRedPacketStatus fail");
                    if (TextUtils.isEmpty(scRedPacketStatus.error)) {
                        UserToast.show(getString(R.string.error_warning));
                    } else {
                        UserToast.show(scRedPacketStatus.error);
                    }
                }
            }
            @Override
            public void onFail(String apiName, ProtocolException e, final String message) {
                Console.d(TAG,"ScRedPacketStatus fail is " + message);
                // A null or empty message falls back to the generic error string, as the
                // success-flag failure branch does.
                if (TextUtils.isEmpty(message)) {
                    UserToast.show(getString(R.string.error_warning));
                } else {
                    UserToast.show(message);
                }
            }
        });
    }

    @Override
    public void setListener() {
        titlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so this screen always leads to MainActivity rather
        // than to whatever launched it.
        startActivity(new Intent(RedpacketDetailActivity.this,MainActivity.class));
        finish();
    }
}
