package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.TabFactory;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.fragment.ContactFragment;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.framework.BaseFragmentActivity;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.manager.ContactManager;
import com.dorvonia.gcwds.manager.ConversationManager;
import com.dorvonia.gcwds.manager.LoginManager;

/**
 * 主页面(启动页): 已登录时显示TabFactory的五个页签, 未登录时交给WelcomeActivity;
 * 通知、转发等通过bundle_jump跳转到聊天或个人资料页面, 被迫下线的通知跳转到登录页面.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "MainActivity";

	/** 底部页签, 顺序与TabFactory的位置一致 */
	public static final int[] TAB_IDS = { R.id.rl_navigate_walking, R.id.rl_navigate_active, R.id.rl_navigate_conversation,
			R.id.rl_navigate_contact, R.id.rl_navigate_mine };

	private TabFactory tabFactory = new TabFactory();
	private int currentTab = -1;

	private TextView tvUnreceiveRedpacket;
	private TextView tvUnreadMessage;
	private TextView tvUnreadRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页签由工厂重新创建, 不恢复系统保存的旧页签(否则重建后新旧页签叠在一起)
		super.onCreate(null);
		if (guide() || relogin() || handOver(getIntent())) {
			return;
		}
		setContentView(R.layout.activity_main);
		tvUnreceiveRedpacket = (TextView) findViewById(R.id.tv_unreceive_redpacket_count);
		tvUnreadMessage = (TextView) findViewById(R.id.tv_unread_message_count);
		tvUnreadRequest = (TextView) findViewById(R.id.tv_unread_request_count);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		selectTab(0);
		jump(getIntent());
		loadRecommend();
	}

	/** 在工作线程读取手机通讯录并按批发给服务器; 每批答复后在界面线程刷新通讯录页签的角标和推荐栏 */
	private void loadRecommend() {
		final ContactManager contactManager = ContactManager.getIntance(getApplicationContext());
		final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				updateInviteMessageCount();
				ContactFragment contactFragment = (ContactFragment) tabFactory.getItem(3);
				if (contactFragment.getView() != null) {
					contactFragment.refreshRecommendLable();
				}
			}
		};
		ThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				contactManager.splitRequest(contactManager.getContactList(), new Runnable() {
					@Override
					public void run() {
						runOnUiThread(refresh);
					}
				});
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// 退出登录后也回到这里
		if (handOver(intent)) {
			return;
		}
		jump(intent);
	}

	/** 第一次启动: 先显示引导页(代替启动), 引导页的按钮再启动; 以后直接启动 */
	private boolean guide() {
		if (SharedPreferencesHelper.getBoolean(GuideActivity.SHARED_KEY_GUIDE_SHOWN, false)) {
			return false;
		}
		SharedPreferencesHelper.setBoolean(GuideActivity.SHARED_KEY_GUIDE_SHOWN, true);
		startActivity(new Intent(this, GuideActivity.class));
		finish();
		return true;
	}

	/**
	 * 保存了帐号却未全部登录(重新启动后, 注册完成后): 先用保存的手机号和密码登录, 成功后重新打开本页面,
	 * 失败时交给未登录首页或登录页
	 */
	private boolean relogin() {
		if (CurrentUser.isLogin() || TextUtils.isEmpty(CurrentUser.getPassword())) {
			return false;
		}
		LoginManager.getInstance().login(CurrentUser.getMobile(), CurrentUser.getPassword(), true, new CompleteListener() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
						startActivity(new Intent(MainActivity.this, MainActivity.class).putExtras(getIntent()));
					}
				});
			}

			@Override
			public void onFail(String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handOver(getIntent());
					}
				});
			}
		});
		return true;
	}

	/** 未登录时交给未登录首页, 被迫下线(bundle_jump为LoginActivity)时交给登录页 */
	private boolean handOver(Intent intent) {
		if (CurrentUser.isLogin()) {
			return false;
		}
		boolean login = "LoginActivity".equals(intent.getStringExtra(BUNDLE_JUMP));
		startActivity(new Intent(this, login ? LoginActivity.class : WelcomeActivity.class));
		finish();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已交给其他页面或正在登录时不再刷新角标
		if (isFinishing() || tvUnreadMessage == null) {
			return;
		}
		updateUnreadMessageCount();
		updateInviteMessageCount();
	}

	/** 按bundle_jump打开目标页面 */
	private void jump(Intent intent) {
		String jump = intent.getStringExtra(BUNDLE_JUMP);
		if ("ChatActivity".equals(jump)) {
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra(ChatActivity.BUNDLE_CHAT_TYPE, intent.getStringExtra(ChatActivity.BUNDLE_CHAT_TYPE));
			chat.putExtra(ChatActivity.BUNDLE_YOUR_ID, intent.getStringExtra(ChatActivity.BUNDLE_YOUR_ID));
			startActivity(chat);
		} else if ("ProfileActivity".equals(jump)) {
			Intent profile = new Intent(this, ProfileActivity.class);
			profile.putExtra(ProfileActivity.BUNDLE_KEY_USER_ID, intent.getStringExtra(ProfileActivity.BUNDLE_KEY_USER_ID));
			startActivity(profile);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				selectTab(i);
			}
		}
	}

	/** 显示第position个页签, 其余页签隐藏 */
	private void selectTab(int position) {
		if (position == currentTab) {
			return;
		}
		showTab(this, currentTab >= 0 ? tabFactory.getItem(currentTab) : null, tabFactory.getItem(position), position);
		currentTab = position;
	}

	/** 隐藏hide(可为null), 显示第position个页签show, 并选中它的导航按钮 */
	static void showTab(FragmentActivity activity, BaseFragment hide, BaseFragment show, int position) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (hide != null) {
			transaction.hide(hide);
		}
		if (show.isAdded()) {
			transaction.show(show);
		} else {
			transaction.add(R.id.fl_fragment_container, show);
		}
		transaction.commit();
		for (int i = 0; i < TAB_IDS.length; i++) {
			activity.findViewById(TAB_IDS[i]).setSelected(i == position);
		}
	}

	/** 通讯录页签: 未处理的好友申请加可推荐的手机联系人 */
	public void updateInviteMessageCount() {
		int count = InviteMessageDao.getInstance().getUnDealMessageCount();
		ContactManager contactManager = ContactManager.getIntance(this);
		if (contactManager.canShow()) {
			count += contactManager.getAddGroup().getCount();
		}
		showCount(tvUnreadRequest, count);
	}

	/** 消息页签: 未读消息数 */
	public void updateUnreadMessageCount() {
		showCount(tvUnreadMessage, ConversationManager.getInstance().getUnreadMessageCount());
	}

	/** 走路页签: 待领取的红包任务数 */
	public void updateUnreceiveRedpacket(int count) {
		showCount(tvUnreceiveRedpacket, count);
	}

	static void showCount(TextView textView, int count) {
		if (count > 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(count > 99 ? textView.getContext().getString(R.string.message_count_beyond_limit) : Integer.toString(count));
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
