/*
 * Shows a chat group's members as a grid of avatars plus '#' control cells, and lets the user add,
 * remove or view members, rename the group, block its messages, clear its history, and join, leave
 * or disband it. The group id comes from the intent; onCreate takes the group from the
 * GroupManager cache or loads it, and onResume then fetches it from the server on an executor
 * thread and sets loaded. Every grid change goes through loadMembers, which builds the cell list,
 * and a HANDLER_REFRESH message, which copies that list into groupMembers on the main looper and
 * resets the buttons and switch images. Network calls run on background threads and report back
 * through progress dialogs, toasts and the handler.
 */
package com.dorvonia.gcwds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.NetUtils;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.listener.LoadCompleteAdapter;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.manager.GroupManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.view.ExpandGridView;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = "GroupMemberActivity";

	public static final String BUNDLE_GROUP_ID = "group_id";

	/**
	 * Request codes that onActivityResult uses to tell the member picker's result from the rename
	 * editor's result.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
	/**
	 * HANDLER_SHIELD messages use arg1 1 to show the progress bar and 0 to hide it. arg2 1 shows
	 * the close image, arg2 2 shows the open image, and any other value leaves both images as they
	 * are.
	 */
	private static final int HANDLER_SHIELD = 1;
	private static final int HANDLER_REFRESH = 2;

	/**
	 * Backing list of the grid adapter, changed only inside the handler. It holds member ids and
	 * the control tokens "#+", "#-", "#<" and "#>".
	 */
	private List<String> groupMembers = new ArrayList<String>();

	private GridAdapter adapter;
	private EMGroup group;

	private SecondaryTitleBarView titleBar;
	private ExpandGridView gvUser;
	private TextView tvGroupName;
	private String groupId;
	private boolean isOwner;
	private boolean isMember;
	private ProgressBar progressBar;
	private ImageView ivSwitchOpen;
	private ImageView ivSwitchClose;

	private RelativeLayout rlShieldGroupMessage;
	private RelativeLayout rlClearHistory;
	private RelativeLayout rlChangeGroupName;
	private Button buttonExit;
	private Button buttonDisband;
	private Button buttonJoin;

	/**
	 * Groups larger than this can collapse, and a collapsed grid shows at most MIN_SHOWN - 2 = 18
	 * members so the control cells still fit.
	 */
	private static final int MIN_SHOWN = 20;

	/**
	 * expand is the user's choice to see every member, expandable is recomputed by each
	 * loadMembers call, and loaded turns true only after a successful server fetch; until then
	 * control cells ignore taps.
	 */
	private boolean expand = false;
	private boolean expandable = false;
	private boolean isInDeleteMode = false;
	private boolean loaded = false;

	/**
	 * Bound to the main looper so that messages posted from worker threads change views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (HANDLER_SHIELD == msg.what) {
				if (msg.arg1 == 1) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}

				if (msg.arg2 == 1) {
					ivSwitchOpen.setVisibility(View.GONE);
					ivSwitchClose.setVisibility(View.VISIBLE);
				} else if (msg.arg2 == 2) {
					ivSwitchOpen.setVisibility(View.VISIBLE);
					ivSwitchClose.setVisibility(View.GONE);
				}

			} else if (HANDLER_REFRESH == msg.what) {

				@SuppressWarnings("unchecked")
				List<String> temp = (List<String>) msg.obj;
				// A null or empty list leaves the grid unchanged; a list from loadMembers always
				// holds at least "#+", so it is never empty.
				if (temp != null && !temp.isEmpty()) {
					groupMembers.clear();
					groupMembers.addAll(temp);
					adapter.notifyDataSetChanged();

					// The count in the title is the group's raw member count, which can differ
					// from the number of member cells because invalid ids are skipped and a
					// collapsed list is cut short.
					titleBar.setLeftText(group.getGroupName() + "("
							+ group.getMembers().size() + ")");
					tvGroupName.setText(group.getGroupName());

					buttonExit.setVisibility(View.GONE);
					buttonDisband.setVisibility(View.GONE);
					buttonJoin.setVisibility(View.GONE);

					// Only one of the three buttons ends up visible, and ownership wins over
					// membership.
					if (isOwner) {
						buttonDisband.setVisibility(View.VISIBLE);
					} else if (isMember) {
						buttonExit.setVisibility(View.VISIBLE);
					} else {
						buttonJoin.setVisibility(View.VISIBLE);
					}

					if (group.getMsgBlocked()) {
						ivSwitchOpen.setVisibility(View.VISIBLE);
						ivSwitchClose.setVisibility(View.INVISIBLE);
					} else {
						ivSwitchOpen.setVisibility(View.INVISIBLE);
						ivSwitchClose.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// processIntent must set group before initData creates the adapter, and the adapter must
		// exist before the refresh message reaches the handler. If there is no group id,
		// loadMembers fails on the null group and refresh logs the error.
		try {
			processIntent();
			initData();
			refresh();
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_group_member);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		gvUser = (ExpandGridView) findViewById(R.id.gv_user);
		tvGroupName = (TextView) findViewById(R.id.tv_group_name);
		rlClearHistory = (RelativeLayout) findViewById(R.id.rl_clear_history);
		buttonExit = (Button) findViewById(R.id.button_exit);
		buttonDisband = (Button) findViewById(R.id.button_disband);
		buttonJoin = (Button) findViewById(R.id.button_join);
		rlChangeGroupName = (RelativeLayout) findViewById(R.id.rl_change_group_name);
		rlShieldGroupMessage = (RelativeLayout) findViewById(R.id.rl_shield_group_message);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		ivSwitchOpen = (ImageView) findViewById(R.id.iv_switch_open);
		ivSwitchClose = (ImageView) findViewById(R.id.iv_switch_close);
	}

	@Override
	public void setListener() {
		rlShieldGroupMessage.setOnClickListener(this);
		rlClearHistory.setOnClickListener(this);
		rlChangeGroupName.setOnClickListener(this);
		gvUser.setOnItemClickListener(new UserOnItemClickListener());

		// Delete mode is cleared first so this back tap closes the screen rather than only leaving
		// delete mode.
		titleBar.setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isInDeleteMode = false;
				onBackPressed();
			}
		});
	}

	/**
	 * With no id the screen finishes. A cached group sets isOwner and isMember at once. Otherwise
	 * the group loads asynchronously: success replaces id and group, recomputes both flags and
	 * refreshes, and failure finishes the screen.
	 */
	private void processIntent() {
		groupId = getIntent().getStringExtra(BUNDLE_GROUP_ID);
		Console.d(TAG, "group id is " + groupId);
		if (groupId == null) {
			finish();
		} else {
			group = GroupManager.getInstance().getGroup(groupId);
			Console.d(TAG, "group is " + group);
			if (group == null) {
				GroupManager.getInstance().loadGroup(groupId,
						new LoadCompleteAdapter<EMGroup>() {

							@Override
							public void onSuccess() {
								Console.d(TAG, "load group success");
							}

							@Override
							public void onSuccess(EMGroup t) {
								GroupMemberActivity.this.groupId = t.getId();
								GroupMemberActivity.this.group = t;
								isOwner = group.getOwner().equals(
										CurrentUser.getId());
								isMember = group.getMembers().contains(
										CurrentUser.getId());
								refresh();
							}

							@Override
							public void onFail(String message) {
								finish();
								Console.d(TAG, "load group fail, message is "
										+ message);
							}
						});
			} else {
				isOwner = group.getOwner().equals(CurrentUser.getId());
				isMember = group.getMembers().contains(CurrentUser.getId());
			}
		}
	}

	/**
	 * Example: 25 valid members, not expanded, not in delete mode gives expandable true, 18 ids,
	 * "#>" and "#+" (20 cells, with no "#-" even for the owner). Expanded, it gives 25 ids, "#<",
	 * "#+" and "#-" for the owner. Exactly 20 members is not expandable. Delete mode turns
	 * expandable off, so the whole list shows.
	 */
	private List<String> loadMembers() throws Exception {
		List<String> members = new ArrayList<String>(MIN_SHOWN + 28);

		List<String> users = group.getMembers();

		UserManager um = UserManager.getInstance();
		isMember = users.contains(CurrentUser.getId());
		// isMember is refreshed here as well, so every rebuild reflects the group's current member
		// list.
		expandable = (users.size() > MIN_SHOWN && !isInDeleteMode);

		int count = 0;

		for (String id : users) {
			// Ids that UserManager rejects are skipped and do not count toward the 18-member cap.
			if (!um.isValid(id)) {
				continue;
			}

			// When collapsed, adding stops once 18 ids are in; break ends the loop because no
			// later id could be added.
			boolean over = expandable && !expand && count >= MIN_SHOWN - 2;

			if (!over) {
				++count;
				members.add(id);
			} else {
				break;
			}
		}

		if (expandable) {
			if (expand) {
				members.add("#<");
			} else {
				members.add("#>");
			}
		}

		members.add("#+");

		// The remove cell is offered only to the owner, and only when the full member list is
		// showing.
		if (isOwner && (!expandable || expand)) {
			members.add("#-");
		}

		return members;
	}

	private void initData() {
		adapter = new GridAdapter(this,
				R.layout.layout_group_member_grid, groupMembers);
		gvUser.setAdapter(adapter);
	}

	/**
	 * Callable from any thread: the list is built on the caller's thread and posted to the main
	 * looper, where the handler copies it into groupMembers.
	 */
	private void refresh() {
		try {
			List<String> list = loadMembers();
			Message m = handler.obtainMessage(HANDLER_REFRESH, list);
			handler.sendMessage(m);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/**
	 * Ids in newList that are not already cells are each inserted at index 0, so they show first
	 * in reverse order; [a, b] becomes [b, a, ...]. This lets newly added members appear even when
	 * group does not yet hold them.
	 */
	private void refresh(List<String> newList) {
		try {
			List<String> list = loadMembers();
			for (String id : newList) {
				if (!list.contains(id)) {
					list.add(0, id);
				}
			}
			Message m = handler.obtainMessage(HANDLER_REFRESH, list);
			handler.sendMessage(m);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume fetches the group again from the server, so changes made in child screens
		// show up on return.
		asynchronousLoadMembers();
	}

	/**
	 * If the server fetch fails, the method returns before loaded is set, so control cells stay
	 * inert and the grid keeps its earlier content.
	 */
	private void asynchronousLoadMembers() {
		ThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(
							groupId);
					isOwner = group.getOwner().equals(CurrentUser.getId());
					isMember = group.getMembers().contains(CurrentUser.getId());
				} catch (Exception e) {
					Console.printStackTrace(e);
					return;
				}

				refresh();
				checkMembers();

				loaded = true;
			}
		});
	}

	/**
	 * Asks UserManager to check the member ids; only onSuccess rebuilds the grid, while the other
	 * outcomes leave it as it is.
	 */
	private void checkMembers() {
		List<String> users = group.getMembers();

		UserManager.getInstance().checkUser(users,
				new LoadUserInformationListener() {

					@Override
					public void onSuccess() {
						refresh();
					}

					@Override
					public void onNothing() {
					}

					@Override
					public void onError() {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; the picker returns ids under "values" and the editor
		// returns text under "value".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				final ArrayList<String> members = data
						.getStringArrayListExtra("values");
				showProgress(getString(R.string.being_added));
				addMembersToGroup(members);
				break;
			case REQUEST_CODE_EDIT_GROUPNAME: // 修改群名称
				final String returnData = data.getStringExtra("value");
				// An empty new name is ignored, and no progress dialog is shown for it.
				if (TextUtils.isEmpty(returnData)) {
					break;
				}

				showProgress(getString(R.string.is_modify_the_group_name));
				// The rename call runs on its own thread, and both outcomes hop back with
				// runOnUiThread to hide progress and show a toast.
				new Thread(new Runnable() {
					public void run() {
						try {
							EMGroupManager.getInstance().changeGroupName(
									groupId, returnData);
							runOnUiThread(new Runnable() {
								public void run() {
									hideProgress();
									refresh();
									UserToast
											.show(getString(R.string.modify_group_name_successed));
								}
							});
						} catch (Exception e) {
							Console.printStackTrace(e);
							runOnUiThread(new Runnable() {
								public void run() {
									hideProgress();
									UserToast
											.show(getString(R.string.modify_group_name_failed));
								}
							});
						}
					}
				}).start();

				break;
			}
		}
	}

	public void exitGroup(View view) {
		// The network is checked before the confirmation dialog is shown; confirming shows
		// progress and hands off to exitGrop.
		if (NetUtils.hasNetwork(this))
			new DialogBuilder.AlertConfirmDialogBuilder(this)
					.setMessage(
							getResources()
									.getString(R.string.exit_group_hint))
					.setPositiveButton(
							getResources().getString(R.string.exit_group),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									showProgress(getString(R.string.is_quit_the_group_chat));
									exitGrop();
								}
							}).show();
		else {
			UserToast.show("网络连接出错，暂时不能退出群组");
		}
	}

	/**
	 * 清空群聊记录
	 */
	public void clearGroupHistory() {
		// Runs on the UI thread after the clear-history confirmation, and also dismisses the
		// progress shown there.
		EMChatManager.getInstance().clearConversation(group.getGroupId());
		hideProgress();
	}

	private void exitGrop() {
		// The network is checked again because time can pass between the dialog and the
		// confirmation. Success finishes this screen and opens MainActivity.
		if (NetUtils.hasNetwork(this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						EMGroupManager.getInstance().exitFromGroup(groupId);
						hideProgress();
						UserToast.show("退出群聊成功");
						finish();
						gotoMain();
					} catch (Exception e) {
						hideProgress();
						UserToast.show("退出群聊失败: " + e.getMessage());
					}
				}
			}).start();
		} else {
			hideProgress();
			UserToast.show("网络不好，请稍后重试");
		}
	}
	
    /**
     * 跳转到主页面
     */
    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

	public void disbandGroup(View view) {
		// Same pattern as exitGroup: a network check, then a confirmation whose positive action
		// shows progress and calls disbandGrop.
		if (NetUtils.hasNetwork(this))
			new DialogBuilder.AlertConfirmDialogBuilder(this)
					.setMessage(
							getResources().getString(
									R.string.dissolution_group_hint))
					.setPositiveButton(null, new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgress(getString(R.string.chatting_is_dissolution));
							disbandGrop();
						}
					}).show();
		else {
			UserToast.show("网络连接出错，暂时不能解散群组");
		}
	}

	/**
	 * 解散群
	 */
	private void disbandGrop() {
		// The SDK call exits and deletes the group. hideProgress also runs in finally, so a
		// failure still dismisses the dialog.
		showProgress("请稍候...");
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
					hideProgress();

					finish();
					gotoMain();
				} catch (Exception e) {
					Console.printStackTrace(e);
					UserToast.show(getString(R.string.disband_group_failed));
				} finally {
					hideProgress();
				}
			}
		}).start();
	}

	/**
	 * 点击加入或申请按钮
	 * 
	 * @param view
	 */
	public void joinGrop(View view) {
		// Members-only groups receive a join application carrying the apply_join_group text; other
		// groups are joined directly. Either way the screen then closes and returns to
		// MainActivity.
		showProgress("请稍候...");
		ThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isMemberOnly = group.isMembersOnly();
					Console.d(TAG, "is members only is " + isMemberOnly);

					if (isMemberOnly) {
						EMGroupManager.getInstance().applyJoinToGroup(
								group.getId(),
								getString(R.string.apply_join_group));
					} else {
						EMGroupManager.getInstance()
								.joinGroup(group.getId());
					}

					finish();
					gotoMain();
				} catch (Exception e) {
					Console.printStackTrace(e);
					UserToast.show(getString(R.string.join_group_failed));
				} finally {
					hideProgress();
				}
			}
		});
	}

	/**
	 * 增加群成员
	 * 
	 * @param newmembers
	 */
	private void addMembersToGroup(final ArrayList<String> newmembers) {
		// Owners add users directly, while non-owners send invitations with no reason text. After
		// a 100 ms pause, refresh(newmembers) places the new ids at the front of the grid.
		ThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (isOwner) { // 如果是群主，调用此方法
						EMGroupManager.getInstance().addUsersToGroup(groupId,
								newmembers.toArray(new String[0]));
					} else { // 如果是群成员，调用此方法
						EMGroupManager.getInstance().inviteUser(groupId,
								newmembers.toArray(new String[0]), null);
					}

					Thread.sleep(100);
					refresh(newmembers);
				} catch (Exception e) {
					UserToast.show(getString(R.string.add_group_member_failed));
				} finally {
					hideProgress();
				}

			}
		});
	}

	/**
	 * 屏蔽消息
	 */
	private void shieldMessage(final boolean shield) {

		// The first message only shows the progress bar; arg2 stays 0, so the switch images do not
		// change until the worker thread reports back.
		Message m = new Message();
		m.setTarget(handler);
		m.what = HANDLER_SHIELD;
		m.arg1 = 1;
		handler.sendMessage(m);

		if (!shield) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().unblockGroupMessage(groupId);
						// The local flag is updated only after the server call succeeds, so the
						// next tap on the row toggles from the confirmed state.
						group.setMsgBlocked(false);

						Message msg = new Message();
						msg.what = HANDLER_SHIELD;
						msg.arg1 = 0;
						msg.arg2 = 1;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();

						// On failure only the progress bar is hidden, and the switch images keep
						// their earlier state.
						Message msg = new Message();
						msg.what = HANDLER_SHIELD;
						msg.arg1 = 0;
						handler.sendMessage(msg);

						UserToast.show("解除群屏蔽失败，请检查网络或稍后重试");
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().blockGroupMessage(groupId);
						group.setMsgBlocked(true);

						Message msg = new Message();
						msg.what = HANDLER_SHIELD;
						msg.arg1 = 0;
						msg.arg2 = 2;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();

						Message msg = new Message();
						msg.what = HANDLER_SHIELD;
						msg.arg1 = 0;
						handler.sendMessage(msg);

						// A failure whose message names a permission exception gets the
						// owner-specific toast; any other failure gets the general retry toast.
						if (e.getMessage() != null
								&& e.getMessage().contains("EMPermissionException")) {
							UserToast.show("您是群主，不能屏蔽本群消息");
						} else {
							UserToast.show("群屏蔽失败，请检查网络或稍后重试");
						}
					}
				}
			}).start();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_change_group_name:
			// Only the owner can rename the group. The editor gets the current name as its default
			// and a 12-character limit, and its result returns under REQUEST_CODE_EDIT_GROUPNAME.
			if (isOwner) {
				Intent editIntent = new Intent(this, EditTextActivity.class);
				editIntent.putExtra("default_value", group.getGroupName());
				editIntent.putExtra("title", "修改群名称");
				editIntent.putExtra("hint_text", "群名称不得超过12个字");
				editIntent.putExtra("length", 12);
				startActivityForResult(editIntent, REQUEST_CODE_EDIT_GROUPNAME);
			} else {
				UserToast.show("您不是群主，不能设置哦");
			}
			break;
		case R.id.rl_shield_group_message:
			// Asks for the opposite of the group's current blocked state.
			shieldMessage(!group.isMsgBlocked());
			break;
		case R.id.rl_clear_history:
			new DialogBuilder.AlertConfirmDialogBuilder(this)
					.setMessage(
							getResources().getString(
									R.string.sure_to_empty_this))
					.setPositiveButton(
							getResources().getString(
									R.string.clear_chat_record),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									final String st5 = getResources()
											.getString(
													R.string.are_empty_group_of_news);
									showProgress(st5);
									clearGroupHistory();
								}
							}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In delete mode, back leaves delete mode and redraws the badges instead of closing the
		// screen; the cell list itself is not rebuilt here.
		if (isInDeleteMode) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isInDeleteMode = false;
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 请求增加成员
	 */
	public void requestMember() {
		// A group at or above its user limit opens no picker. The picker is capped at current + 5
		// only when more than five slots remain: with a limit of 200, 50 members gives max_count
		// 55, while 197 members sets no cap.
		if (group.getMaxUsers() <= group.getMembers().size()) {
			UserToast.show("群已满，不能再加人了");
		} else {
			Intent intent = new Intent(this, SelectContactsActivity.class);
			intent.putExtra("title", "增加群组成员");
			intent.putExtra(SelectRecentContactsActivity.BUNDLE_FILTER, SelectRecentContactsActivity.FILTER_FRIEND);

			ArrayList<String> list = new ArrayList<String>();
			list.addAll(group.getMembers());
			if (list.size() < group.getMaxUsers() - 5) {
				intent.putExtra("max_count", list.size() + 5);
			}

			// The current members are passed as default_values for the picker.
			intent.putStringArrayListExtra("default_values", list);
			startActivityForResult(intent, REQUEST_CODE_ADD_USER);
		}
	}

	/**
	 * 查看成员资料
	 * 
	 * @param id
	 */
	public void viewProfile(String id) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("user_id", id);
		startActivity(intent);
	}

	/**
	 * Refuses to remove the current user, requires a network connection, and then asks for
	 * confirmation before anything is removed.
	 */
	public void tryDelete(String tobeDeleteUser) {
		// 不能删除自己
		if (tobeDeleteUser.equals(CurrentUser.getId())) {
			new DialogBuilder.AlertPromptDialogBuilder(this).setMessage(getString(R.string.not_delete_myself))
					.show();
			return;
		}

		if (!NetUtils.hasNetwork(getApplicationContext())) {
			UserToast.show(getString(R.string.network_unavailable));
			return;
		}

		deleteMembersFromGroup(tobeDeleteUser);
	}

	/**
	 * The same listener type serves both dialog buttons; only the instance built with confirm true
	 * acts. It removes the user on the server, then from the local group, then rebuilds the grid.
	 */
	class DeleteMemberConfirmListener implements OnClickListener {
		private String item;
		private boolean confirm = false;

		public DeleteMemberConfirmListener(String item, boolean b) {
			this.item = item;
			this.confirm = b;
		}

		@Override
		public void onClick(View v) {
			if (confirm) {
				showProgress(getResources().getString(R.string.removing));
				new Thread(new Runnable() {
					public void run() {
						try {
							EMGroupManager.getInstance().removeUserFromGroup(
									groupId, item);

							group.removeMember(item);
							refresh();
							hideProgress();
						} catch (Exception e) {
							hideProgress();
							UserToast.show(getResources().getString(
									R.string.delete_failed)
									+ e.getMessage());
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 删除群成员
	 * 
	 * @param item
	 */
	private void deleteMembersFromGroup(final String item) {
		DialogBuilder.AlertConfirmDialogBuilder builder = new DialogBuilder.AlertConfirmDialogBuilder(
				this);
		builder.setMessage("您确认删除该成员吗?");
		builder.setPositiveButton("确认", new DeleteMemberConfirmListener(item,
				true));
		builder.setNegativeButton("取消", new DeleteMemberConfirmListener(item,
				false));
		builder.show();
	}

	/**
	 * Caches the views of one grid cell so recycled cells skip findViewById.
	 */
	private static class ViewHolder {
		 ImageView imageView;
		 TextView textView;
		 ImageView badgeDeleteView;
	}

	private class GridAdapter extends ArrayAdapter<String> {
		private int res;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		/**
		 * Building the adapter also resets delete mode, so the grid always starts out in normal
		 * mode.
		 */
		public GridAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			res = resource;
			isInDeleteMode = false;
			imageLoader = ImageLoader.getInstance();
			options = ImageLoaderHelper.getInstance().getRoundedOptions(context, 5);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(res,
						null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.badgeDeleteView = (ImageView) convertView
						.findViewById(R.id.badge_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String item = getItem(position);

			// Control tokens get an icon and no name, and never show the delete badge.
			if (item.charAt(0) == '#') {
				holder.textView.setText("");
				holder.badgeDeleteView.setVisibility(View.GONE);

				switch (item.charAt(1)) {
				case '+':
					holder.imageView
							.setImageResource(R.drawable.selector_member_add);
					break;
				case '-':
					holder.imageView
							.setImageResource(R.drawable.selector_member_delete);
					break;
				case '<':
					holder.imageView
							.setImageResource(R.drawable.selector_member_shrink);
					break;
				case '>':
					holder.imageView
							.setImageResource(R.drawable.selector_member_expand);
					break;
				default:
					holder.imageView.setVisibility(View.GONE);
					break;
				}
			} else {
				// The name falls back to the raw id when the user cache has no entry; in that case
				// the image loader is given a null URL.
				User user = UserManager.getInstance().getUser(item, false);
				if (user != null) {
					holder.textView.setText(user.getDisplayName());
				} else {
					holder.textView.setText(item);
				}
				
				imageLoader.displayImage(user != null ? user.getThumbUrl() : null,
						holder.imageView, options);

				// The delete badge follows isInDeleteMode each time a cell is bound, so
				// notifyDataSetChanged is enough to show or hide it.
				if (isInDeleteMode) { // 如果是删除模式下，显示减人图标
					holder.badgeDeleteView.setVisibility(View.VISIBLE);
				} else {
					holder.badgeDeleteView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * GridView item点击事件
	 */
	private class UserOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String item = (String) parent.getAdapter().getItem(position);

			if (item.charAt(0) == '#') {
				// Control cells do nothing until the first server fetch has finished.
				if (!loaded) {
					return;
				}

				switch (item.charAt(1)) {
				case '+':
					// In delete mode the add cell ends delete mode instead of opening the picker.
					if (isInDeleteMode) {
						isInDeleteMode = false;
						refresh();
					} else {
						requestMember();
					}
					break;
				case '-':
					// Toggling delete mode rebuilds the list, because loadMembers drops the
					// collapse while delete mode is on.
					isInDeleteMode = !isInDeleteMode;
					refresh();
					break;
				case '<':
					expand = false;
					refresh();
					break;
				case '>':
					expand = true;
					refresh();
					break;
				default:
					break;
				}
			} else {
				// In delete mode a member cell starts removal; otherwise it opens that member's
				// profile.
				if (isInDeleteMode) {
					tryDelete(item);
				} else {
					viewProfile(item);
				}
			}
		}
	}
}
