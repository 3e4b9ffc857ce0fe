/*
 * Shows a red-packet dialog with a task name, a description and two images: one closes the dialog
 * and the other opens the packet. The first constructor is for a logged-in user and carries the
 * packet id and minimum withdrawal, which are forwarded to RedpacketDetailActivity. The second
 * constructor records the login state and a ready-made description. When the user is not logged
 * in, the open image leads to LoginActivity instead.
 */
package com.dorvonia.gcwds.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.RedpacketDetailActivity;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseDialog;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.widget.UserToast;

public class DialogRedPacket extends BaseDialog implements View.OnClickListener {

	public static final String TAG = "DialogRedPacket";
	/** 红包页面地址 */
	public static final String REDPACKET_URL = System.getProperty("gcwds.server", "http://www.app-host.example") + "/app/red_packet/index.html?id=";
	/**
	 * Extra keys under which onClick puts the packet id and the minimum withdrawal.
	 */
	public static final String REDPACKET_ID = "redpacket_id";
	public static final String MINWITHDRAW = "minwithdraw";
	private String redpacketId;
	private float minWithdraw;
	private Context context;
	private String taskName;
	private String description;
	private ImageView ivOpen;
	private ImageView ivCancel;
	private TextView tvDescripe;
	private TextView tvTaskName;
	/** 用户登录状态 */
	private boolean isLogin = true;
	public DialogRedPacket(Context context, String redpacketId, String taskName, float minWithdraw) {
		super(context, R.style.PayDialogStyle);
		this.context = context;
		this.redpacketId = redpacketId;
		this.taskName = taskName;
		this.minWithdraw = minWithdraw;
	}

	/**
	 * With this constructor minWithdraw stays 0 and redpacketId stays null. If isLogin is true,
	 * the description shows the formatted text for 0, and opening the packet passes those values
	 * on.
	 */
	public DialogRedPacket(Context context, boolean isLogin, String taskName, String description) {
		super(context, R.style.PayDialogStyle);
		this.isLogin = isLogin;
		this.context = context;
		this.taskName = taskName;
		this.description = description;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_red_pocket);
		ivCancel = (ImageView)findViewById(R.id.iv_cancel);
		ivCancel.setOnClickListener(this);
		ivOpen = (ImageView)findViewById(R.id.iv_open);
		ivOpen.setOnClickListener(this);
		tvDescripe = (TextView)findViewById(R.id.tv_description);
		// Formats minWithdraw into the redpocket_descripe string. The isLogin branch below then
		// chooses between this text and the supplied description.
		String desc = String.format(context.getString(R.string.redpocket_descripe), minWithdraw);
		tvDescripe.setText(desc);
		tvTaskName = (TextView)findViewById(R.id.tv_task_name);
		if (isLogin) {
			//显示红包描述
			tvTaskName.setText(taskName);
			tvDescripe.setText(desc);
		}else {
			tvTaskName.setText(taskName);
			tvDescripe.setText(description);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		if (ivCancel == view) {
			/** 取消 */
			dismiss();
		}else if (ivOpen == view) {
			/** 开红包 */
			try {
			// A user who is not logged in is sent to the login screen, whatever the network state.
			if (!isLogin) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
				dismiss();
			}else {
				// The detail screen opens only when there is connectivity. Otherwise a toast is
				// shown and the dialog stays open.
				if(NetworkHelper.isNetworkConnected()){
					Intent intent = new Intent();
					intent.putExtra(REDPACKET_ID, redpacketId);
					intent.putExtra(MINWITHDRAW, minWithdraw);
					intent.setClass(context, RedpacketDetailActivity.class);
					context.startActivity(intent);
					dismiss();
				}else {
					UserToast.show(R.string.network_unavailable);
				}
			}
			} catch (Exception e) {
				// Any failure while starting an activity is logged and swallowed. If it happens
				// before dismiss(), the dialog stays open.
				Console.printStackTrace(e);
			}
		}
	}
}
