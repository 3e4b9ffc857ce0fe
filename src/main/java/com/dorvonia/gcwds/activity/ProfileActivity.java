/*
 * Shows another user's profile and the friend actions that fit the current relation to that user.
 * initData reads the user id from the launching intent, takes any cached User from UserManager and
 * asks the server for fresh details. refresh copies the User into the views, and showButtons picks
 * the buttons from the isMine, isFriend, isRefused, isInvited and blacklist state. Button taps,
 * the title-bar menu and EditTextActivity results start SDK or server calls, mostly on worker
 * threads, which then update that state and redraw on the UI thread. A contact listener registered
 * between onStart and onStop reacts to refusals and agreements from the shown user.
 */
package com.dorvonia.gcwds.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.listener.ContactListener;
import com.dorvonia.gcwds.listener.LoadUserListener;
import com.dorvonia.gcwds.manager.EaseMobLogic;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.MenuManager;
import com.dorvonia.gcwds.manager.NotifyManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.StringUtil;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsFriendName2;
import com.dorvonia.protocol.message.CsUserInfo;
import com.dorvonia.protocol.message.ScFriendName2;
import com.dorvonia.protocol.message.ScUserInfo;
import com.dorvonia.protocol.service.FriendService;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ProfileActivity";
	/**
	 * Intent extra holding the shown user's id; initData reads it, and
	 * loadUserInformationFromServer needs it to parse as an int.
	 */
	public static final String BUNDLE_KEY_USER_ID = "user_id";
	/**
	 * Request codes let onActivityResult tell a remark-name result from a friend-request greeting.
	 */
	public static final int REQUEST_CODE_REMARK_NAME = 1;
	public static final int REQUEST_CODE_REASON = 2;
	
	private SecondaryTitleBarView titleBar;
	
	private TextView tvNickname;
	private Button buttonAdd; 
	private Button buttonRefuse;
	private Button buttonAccept;
	private Button buttonSend;
	private Button buttonAddToBlacklist;
	private Button buttonRemoveBlacklist;
	private LinearLayout llOperateGroup;
	private RelativeLayout rlVerifyGroup;
	
	private ImageView ivAvatar;
	private ImageView ivSex;
	private TextView tvName;
	private TextView tvSetMarkname;
	private TextView tvAssociation; // 协会
	private TextView tvZhaoLeNum; // 召乐号
	private TextView tvLevel; // 等级
	private TextView tvAssociationRule; // 协会内权限
	private TextView tvRegisterTime; // 注册时间
	private TextView tvLociation; // 位置
	private TextView tvHome; // 家乡
	private RelativeLayout rlHome;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Relation flags filled by initData and changed by the invitation handlers; showButtons reads
	 * them to choose the layout, so change them before calling it.
	 */
	private boolean isFriend;
	private boolean isInvited;
	private boolean isMine;
	private boolean isRefused;
	/**
	 * Set once a friend request has been sent, so later taps on the add button only show the
	 * waiting text and send nothing.
	 */
	private boolean isSending;

	/**
	 * True once targetUser is a UserManager entry and not the empty placeholder made in initData.
	 */
	private boolean exists;
	private User targetUser;
	private String targetUserId;
	/**
	 * The invitation from the shown user that is still waiting, set only by checkIfBeInvited;
	 * refuseRequest and acceptInvitation act on it.
	 */
	private InviteMessage beInvitedMessage;
	private InviteMessageDao messageDao=InviteMessageDao.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses titleBar, so the views must already be bound when super.onCreate returns.
        // Any exception from the three setup steps is caught and logged, so the activity still
        // opens.
        try {
            initData();
            refresh();
            showButtons();
        }catch (Exception e){
            Console.printStackTrace(e);
        }
    }

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_profile);
	}
	
	@Override
	public void findViewById() {
		titleBar=(SecondaryTitleBarView)findViewById(R.id.titlebar);
		tvNickname=(TextView)findViewById(R.id.tv_nickname);
		buttonAdd=(Button) findViewById(R.id.button_add);
		buttonRefuse=(Button)findViewById(R.id.button_refuse);
		buttonAccept=(Button)findViewById(R.id.button_accept);
		buttonSend=(Button)findViewById(R.id.button_send);
		buttonAddToBlacklist=(Button)findViewById(R.id.button_add_blacklist);
		buttonRemoveBlacklist=(Button)findViewById(R.id.button_remove_blacklist);
		llOperateGroup=(LinearLayout)findViewById(R.id.ll_operate);
		rlVerifyGroup=(RelativeLayout)findViewById(R.id.rl_verify_group);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ivSex= (ImageView) findViewById(R.id.iv_sex);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSetMarkname = (TextView) findViewById(R.id.tv_set_markname);
		tvAssociation = (TextView) findViewById(R.id.tv_association);        // 协会
		tvZhaoLeNum = (TextView) findViewById(R.id.tv_zhaole_number);        // 召乐号
		tvLevel = (TextView) findViewById(R.id.tv_zhaole_level);             // 等级
		tvAssociationRule = (TextView) findViewById(R.id.tv_association_rule);// 协会内部权限
		tvRegisterTime = (TextView) findViewById(R.id.tv_register_time);      // 注册时间
		tvLociation = (TextView) findViewById(R.id.tv_location);
		tvHome = (TextView) findViewById(R.id.tv_home);                       // 家乡
		rlHome = (RelativeLayout) findViewById(R.id.rl_home);                 // 家乡布局
	}

	@Override
	public void setListener() {
        buttonRefuse.setOnClickListener(this);
        buttonAccept.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        buttonAdd.setOnClickListener(this);
        buttonAddToBlacklist.setOnClickListener(this);
        buttonRemoveBlacklist.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		tvSetMarkname.setOnClickListener(this);
		rlHome.setOnClickListener(this);

		// 返回按钮按下
		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 右上角按钮按下
		titleBar.setRightImageListener(new TitleBarOnRightClickListener());
	}


    @Override
    protected void onStart() {
        // The listener is registered under key 41 and removed with the same key in onStop, so
        // events only reach this screen while it is started.
        DorvoniaMananger.getInstance().addContactsListener(new ProfileContactListener(), 41);
        NotifyManager.getInstance().reset();
        super.onStart();
    }

    @Override
    protected void onStop() {
		DorvoniaMananger.getInstance().removeContactsListener(41);
        super.onStop();
    }

	/**
	 * 初始化数据
	 */
    private void initData() throws Exception{
        // Without extras there is no user id to show, so the activity closes.
        if(getIntent().getExtras() ==null){
        	finish();
        } else {
        	imageLoader = ImageLoader.getInstance();
    		options = ImageLoaderHelper.getInstance().getRoundedOptions(this, 5);
        	
			targetUserId = getIntent().getStringExtra(BUNDLE_KEY_USER_ID);
			
			// Viewing your own profile hides the title-bar menu, and showButtons later hides every
			// action.
			if(targetUserId.equals(CurrentUser.getId())) {
				titleBar.hideRightImage();
				isMine = true;
			} else {
				isMine = false;
			}
			
			// A cached user is shown at once; an unknown one starts as an empty User until the
			// server reply arrives.
			if(UserManager.getInstance().hasUser(targetUserId)) {
				targetUser = UserManager.getInstance().getUser(targetUserId);
				exists = true;
			} else {
				targetUser = new User();
				exists = false;
			}
			
			// A relation of "1" marks a friend, the same value acceptInvitation writes.
			// Non-friends lose the title menu and are checked for an invitation they sent.
			if(targetUser.relation.equals("1")) {
				isFriend = true;
			} else {
				titleBar.hideRightImage();
				isFriend = false;
				isInvited = checkIfBeInvited();
			}
			
			loadUserInformationFromServer();
        }
    }
    
    private void refresh() {
    	// Posted to the UI thread because it is also called from server callbacks.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
                try {
                    Console.d(TAG, "targetUser is " + targetUser);
                    imageLoader.displayImage(targetUser.thumbUrl, ivAvatar, options);
                    Console.d(TAG, "targetUser.getDisplayName() is " + targetUser.getDisplayName());
                    tvName.setText(targetUser.getDisplayName());
                    // 判断设置性别
                    if ("female".equals(targetUser.sex)) {
                        ivSex.setVisibility(View.VISIBLE);
                        ivSex.setImageResource(R.drawable.ic_profile_woman);
                    } else if ("male".equals(targetUser.sex)) {
                        ivSex.setVisibility(View.VISIBLE);
                        ivSex.setImageResource(R.drawable.ic_profile_man);
                    } else {
                        ivSex.setVisibility(View.GONE);
                    }
                    // The nickname line is shown only when a remark name is set; otherwise it
                    // stays hidden.
                    if (TextUtils.isEmpty(targetUser.getRemarkName())) {
                        tvNickname.setVisibility(View.GONE);
                    } else {
                        tvNickname.setVisibility(View.VISIBLE);
                        tvNickname.setText(getString(R.string.nickname) + ": " + targetUser.getNickname());
                    }
                    // 召乐号
                    if (!TextUtils.isEmpty(targetUser.masterId)) {
                        tvZhaoLeNum.setText("" + targetUser.masterId);
                    }
                    // 等级
                    if (targetUser.level > 0) {
                        tvLevel.setText(String.valueOf(targetUser.level));
                    }
                    // 年龄暂时做计算使用
                    int age = targetUser.age;
                    // 协会
                    if (!TextUtils.isEmpty(targetUser.team)) {
                        tvAssociation.setText(targetUser.team);
                    }
                    // 协会内权限
                    if (targetUser.isLeader == 1) {
                        tvAssociationRule.setText(getString(R.string.association_leader));
                    } else if (targetUser.isLeader == 0) {
                        tvAssociationRule.setText(getString(R.string.association_member));
                    }
                    // 注册时间
                    if (!TextUtils.isEmpty(targetUser.getRegistrationTime())) {
                        tvRegisterTime.setText(targetUser.getRegistrationTime());
                    }
                    // 地址(地址信息，按照服务器提供的信息现实不需要更改)
                    String[] arr;
                    try {
                        // A city that already contains the province name drops the province, so
                        // province "P", city "P City" and county "C" join as "P City C". If the
                        // check throws, for example on a null city, all three parts are used.
                        if (targetUser.city.contains(targetUser.province)) {
                            arr = new String[]{targetUser.city, targetUser.county};
                        } else {
                            arr = new String[]{targetUser.province, targetUser.city, targetUser.county};
                        }
                    } catch (Exception e) {
                        arr = new String[]{targetUser.province, targetUser.city, targetUser.county};
                    }
                    String region = StringUtil.join(arr, " ").trim();
                    // An empty region after trimming leaves the location view unchanged.
                    if (region.length() > 0) {
                        tvLociation.setText(region);
                    }
                    // 家乡
                    if (TextUtils.isEmpty(targetUser.getHometownProvince())) {
                        tvHome.setText("未填写");
                    } else {
                        tvHome.setText(targetUser.getHometownProvince() + " " + (TextUtils.isEmpty(targetUser.getHometownCity()) ? "" : targetUser.getHometownCity()));
                    }
                }catch (Exception e){
                    Console.printStackTrace(e);
                }
			}
    	});

    }
    
    // 加载用户信息
    private void loadUserInformationFromServer() {
		// Nothing is requested when no one is logged in, so the cached or empty user stays on
		// screen.
		if (CurrentUser.isLogin()) {
			CsUserInfo in = new CsUserInfo();
			in.setUserId(CurrentUser.getId());
			in.setSid(CurrentUser.getSessionId());
			in.setRequestUserId(Integer.parseInt(targetUserId));
			UserService.info(in, new ServiceCallback<ScUserInfo>() {
				@Override
				public void onSuccess(ScUserInfo scUserInfo) {
					Console.d(TAG, "ScUserInfo is " + scUserInfo);
					// Only a success value of 1 is used; any other reply is ignored without a
					// message.
					if (1 == scUserInfo.success) {
						User user = new User();
						user.id = scUserInfo.user_id;
						user.masterId = scUserInfo.id2; // 召乐号
						user.setNickname(scUserInfo.nickname);
						user.setRemarkName(scUserInfo.name2); // 备注名称
						user.portraitUrl = scUserInfo.portrait_url;
						user.thumbUrl = scUserInfo.thumb_url;
						user.team = scUserInfo.team;
						user.province = scUserInfo.province;
						user.city = scUserInfo.city;
						user.county = scUserInfo.county;
						user.sex = scUserInfo.sex.name();
						user.age = scUserInfo.age;
						user.isLeader = scUserInfo.is_leader; // 管理权限
						user.level = scUserInfo.level;
						user.setRegistrationTime(scUserInfo.reg_time);
						user.setHometownProvince(scUserInfo.getHometownProvince());
						user.setHometownCity(scUserInfo.getHometownCity());
						// is_public 1 sets the chat to pinned; any other value unpins it.
						if (scUserInfo.is_public == 1) {
							user.setTop(true); // 将聊天置顶
						} else {
							user.setTop(false); // 将聊天不置顶 
						}

						// The fresh copy goes to UserManager. A user that was already cached keeps
						// the targetUser object read in initData; only a user that was unknown
						// before is read back from UserManager after the save.
						UserManager.getInstance().saveUser(user);
						if(!exists) {
							exists = true;
							targetUser = UserManager.getInstance().getUser(scUserInfo.user_id);
						}
						refresh();
					}
				}

				@Override
				public void onFail(String url, ProtocolException e,	String message) {
					Console.d(TAG, "fail");
					// A failure closes the screen only when there is no cached copy to show;
					// otherwise the cached data stays.
					if(!UserManager.getInstance().hasUser(targetUserId)) {
						UserToast.show("读取陌生人信息失败：" + message);
						finish();
					}
				}
			});
		}
    }
	
	private boolean checkIfBeInvited() {
    	boolean isInvited = false;
    	InviteMessage m = messageDao.getMessage(targetUserId);
		// The stored message counts only if it came from the shown user, is still APPLYING and was
		// not sent by us (isInviteFromMe 0). Our own requests, saved by addContact with
		// isInviteFromMe 1, never count.
		if (m != null 
				&& targetUserId.equals(m.getFrom()) 
				&& InviteMessage.InviteMesageStatus.APPLYING
						.equals(m.getStatus())
				&& m.getIsInviteFromMe() == 0) {//接收到对方的邀请
			beInvitedMessage = m;
			isInvited = true;
		}
		return isInvited;
    }
    
    private void showButtons() {
		// Your own profile shows no actions. A friend shows only the send button unless
		// blacklisted, in which case both groups hide. A non-friend shows, by priority, the
		// disabled refused button, the accept and refuse group, or the add button.
		if(isMine) {
			llOperateGroup.setVisibility(View.GONE);
			rlVerifyGroup.setVisibility(View.GONE);
		}
    	else if (isFriend) {
    		if(isInBlacklist(targetUserId)) {
				llOperateGroup.setVisibility(View.GONE);
				rlVerifyGroup.setVisibility(View.GONE);
    		} else {
    			rlVerifyGroup.setVisibility(View.GONE);
				llOperateGroup.setVisibility(View.VISIBLE);
				buttonAdd.setVisibility(View.GONE);
				buttonSend.setVisibility(View.VISIBLE);
    		}
		} else {
			if(isRefused) {
				buttonAdd.setVisibility(View.VISIBLE);
				buttonAdd.setEnabled(false);
				buttonAdd.setText(getString(R.string.has_refused_to_each_other));
				llOperateGroup.setVisibility(View.VISIBLE);
				rlVerifyGroup.setVisibility(View.GONE);
				buttonSend.setVisibility(View.GONE);
			} else if(isInvited) {
				buttonSend.setVisibility(View.GONE);
				buttonAdd.setVisibility(View.GONE);
				llOperateGroup.setVisibility(View.VISIBLE);
				rlVerifyGroup.setVisibility(View.VISIBLE);
				buttonAddToBlacklist.setVisibility(View.VISIBLE);
			} else {
	    		buttonSend.setVisibility(View.GONE);
	        	buttonAdd.setVisibility(View.VISIBLE);
				buttonAdd.setText(getString(R.string.add_each_other_as_friend));
				rlVerifyGroup.setVisibility(View.GONE);
				llOperateGroup.setVisibility(View.VISIBLE);
	    	}
		}
    	
    	// Applied last, so it overrides every branch above: a blacklisted user loses send and
    	// add-to-blacklist and gets remove-from-blacklist. For example, a friend who is
    	// blacklisted has both groups hidden and the remove button shown.
    	if(isInBlacklist(targetUserId)) {
    		buttonSend.setVisibility(View.GONE);
    		buttonAddToBlacklist.setVisibility(View.GONE);
    		buttonRemoveBlacklist.setVisibility(View.VISIBLE);
    	} else {
    		buttonRemoveBlacklist.setVisibility(View.GONE);
    	}
    }


    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.button_send:
			// MainActivity reads bundle_jump, chat_type and your_id to open a single chat with
			// this user.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("bundle_jump", "ChatActivity");
	        intent.putExtra("chat_type", "single");
	        intent.putExtra("your_id", targetUserId);
	        startActivity(intent);
			break;
    	
		case R.id.iv_avatar:
			showAvatar();
			break;
			
		case R.id.tv_set_markname:
			editRemarkName();
			break;
			
		case R.id.button_refuse:
			refuseRequest();
			break;
			
		case R.id.button_accept:
			acceptInvitation();
			break;
			
		case R.id.button_add_blacklist:
			addToBlacklistPrompt(targetUserId);
			break;
			
		case R.id.button_remove_blacklist:
			removeFromBlacklist(targetUserId);
			break;
			
		case R.id.button_add:
			// 若不是好友则是提出加为好友的请求，若是好友则开始聊天
			if (isFriend) {
				Intent chat=new Intent(this,MainActivity.class);
				chat.putExtra("bundle_jump","ChatActivity");
				chat.putExtra("chat_type","single");
				chat.putExtra("your_id",targetUserId);
				startActivity(chat);
			} else if (!isSending){
				requestAddContactReason();
			} else {
				buttonAdd.setText(getString(R.string.waiting_for_each_other_to_accept_a_friend_request));
			}
    	default:
    		break;
    	}
    }
    
    private void addToBlacklistPrompt(String userName) {
    	// Asks for confirmation first; only the positive button calls addToBlacklist, after
    	// closing the dialog.
    	final DialogBuilder.AlertPromptDialogBuilder alert=new DialogBuilder.AlertPromptDialogBuilder(this);
		alert.setTitle(getResources().getString(R.string.add_to_blacklist));
		alert.setMessage(getResources().getString(R.string.black_list_prompt));
		alert.setNegativeButton(getResources().getString(R.string.cancel),new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});
		alert.setPositiveButton(getResources().getString(R.string.ok),	new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
				addToBlacklist(userName);
			}
		});

		alert.setCancelable(true);
		alert.show();
    }
    
    private void addToBlacklist(final String userId) {
    	// Without a network only a toast is shown and no progress dialog opens.
    	if(!NetworkHelper.isNetworkConnected()) {
            UserToast.show(this, getString(R.string.network_unavailable));
    	} else {
    		showProgress();
    		setProgressCancelable(true);
			// The SDK call blocks, so it runs on ThreadExecutor. Progress is hidden on each
			// outcome: success, load failure or exception.
			ThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// 加入到黑名单
						EMContactManager.getInstance().addUserToBlackList(userId,true);
						// 更新user的黑名单列表
						UserManager.getInstance().loadUser(userId, new LoadUserListener() {

                            @Override
                            public void onSuccess(User friend) {
                                Console.d(TAG, "user is " + friend);
                                UserManager.getInstance().saveUser(friend);
                                // showButtons touches views, so it runs on the UI thread after the
                                // reload.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        showButtons();
                                    }
                                });
                            }

                            @Override
                            public void onFail(String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        UserToast.show(ProfileActivity.this, getString(R.string.add_to_blacklist_failed));
                                    }
                                });

                            }
                        });
					} catch (Exception e) {
						Console.printStackTrace(e);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgress();
								UserToast.show(ProfileActivity.this, getString(R.string.add_to_blacklist_failed));
							}
						});
					}
				}
			});
    	}
    }
    
    private void removeFromBlacklist(final String userId) {
    	if(!NetworkHelper.isNetworkConnected()) {
            UserToast.show(this, getString(R.string.network_unavailable));
    	} else {
    		showProgress();
    		setProgressCancelable(true);

			// Same pattern as addToBlacklist: a blocking SDK call, then a user reload, then a
			// redraw on the UI thread. The reloaded user here is not saved again.
			ThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// 从黑名单删除
						EMContactManager.getInstance().deleteUserFromBlackList(userId);
						// 更新user的黑名单列表
						UserManager.getInstance().loadUser(userId, new LoadUserListener() {

							@Override
							public void onSuccess(User friend) {
								runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        showButtons();
                                    }
                                });
							}

							@Override
							public void onFail(String message) {
								runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        UserToast.show(ProfileActivity.this, getString(R.string.remove_from_blacklist_failed));
                                    }
                                });
								
							}
						});
					} catch (Exception e) {
						Console.printStackTrace(e);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgress();
								UserToast.show(ProfileActivity.this, getString(R.string.remove_from_blacklist_failed));
							}
						});
					}
				}
			});
    	}
    }
    
    /**
     * 请求添加好友的验证信息
     */
    public void requestAddContactReason() {
		try {
			// The editor opens with a greeting built from the current user's nickname; its text
			// comes back to onActivityResult under REQUEST_CODE_REASON and is passed to
			// addContact.
			Intent intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("title", getString(R.string.say_hello));
			intent.putExtra("default_value", String.format(getString(R.string.hello_friend), CurrentUser.getUser().getNickname()));
			intent.putExtra("button_text", getString(R.string.send_message));
	        startActivityForResult(intent, REQUEST_CODE_REASON);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
    }
    
	/**
	 * A map with exactly two entries, "name" holding the key and "value" holding the value.
	 */
	class NameValuePair extends HashMap<String, String> {
		private static final long serialVersionUID = 3455391682065350770L;

    	public NameValuePair(String key, String value) {
    		this.put("name", key);
    		this.put("value", value);
    	}
    }

	class ProfileMenuListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_set_remark_name:
				editRemarkName();
				break;
			case R.id.layout_delete_contact:
				deleteContact();
				break;
			case R.id.layout_add_to_blacklist:
				addToBlacklistPrompt(targetUserId);
				break;
			case R.id.layout_remove_from_blacklist:
				removeFromBlacklist(targetUserId);
				break;
			default:
				break;
			}
			// Runs after every item, including unknown ids, so the menu always closes.
			MenuManager.getInstance(ProfileActivity.this).hideMenu();
		}
	}

	class TitleBarOnRightClickListener implements View.OnClickListener {
		/**
		 * One menu listener per title-bar listener, reused on each open.
		 */
		private View.OnClickListener onClickListener = new ProfileMenuListener();
		@Override
		public void onClick(View v) {
			// The current blacklist state is passed each time so the menu can offer add or remove
			// to match it.
			MenuManager.getInstance(ProfileActivity.this).showProfileMenu(v, onClickListener, true, isInBlacklist(targetUserId));
		}
	}

    /*************************************** 设置备注名流程 ************************************/
    private void editRemarkName() {
		// The editor opens with the current display name; its result returns under
		// REQUEST_CODE_REMARK_NAME and goes to setName2.
		Intent intent = new Intent(this, EditTextActivity.class);
		intent.putExtra("title", "设置备注名");
		intent.putExtra("default_value", targetUser.getDisplayName());
        startActivityForResult(intent, REQUEST_CODE_REMARK_NAME);
    }
    
    /**
     * 查看头像
     */
    private void showAvatar() {
    	// Nothing opens without a full-size portrait URL; the viewer gets a one-item URL list and
    	// the thumbnail.
    	if(!TextUtils.isEmpty(targetUser.getPortraitUrl())) {
    		ArrayList<String> urls = new ArrayList<String>();
    		urls.add(targetUser.getPortraitUrl());
			Intent intent = new Intent(this, ImageActivity.class);
			intent.putStringArrayListExtra("bundle_urls", urls);
			intent.putExtra("bundle_thumbnail", targetUser.getThumbUrl());
	        startActivity(intent);
    	}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled editors return no data, so only RESULT_OK results are read; both editors
		// return their text in the "value" extra.
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_CODE_REMARK_NAME) {
				MobclickAgent.onEvent(this, "set_name2");
				String value = data.getStringExtra("value");
				setName2(value);
			}
			
			if (requestCode == REQUEST_CODE_REASON) {
				String reason = data.getStringExtra("value");
				addContact(reason);
			}
		}
	}
    
    public void setName2(String value) {
		// An empty name is rejected locally and no request is sent.
		if(TextUtils.isEmpty(value)) {
			UserToast.show("备注名未填写");
		} else {
			CsFriendName2 in = new CsFriendName2();
			in.setUserId(CurrentUser.getId());
			in.setSid(CurrentUser.getSessionId());
			in.setFriendId(targetUser.id);
			in.setName2(value);
			FriendService.name2(in, new ServiceCallback<ScFriendName2>() {
				@Override
				public void onSuccess(ScFriendName2 obj) {
					if (obj.success) {
						// The new name is stored on targetUser only after the server confirms it,
						// then the views are redrawn.
						targetUser.setRemarkName(value);
						refresh();
					} else {
						UserToast.show("备注名修改失败");
					}
				}

				@Override
				public void onFail(String url, ProtocolException e,	String message) {
					UserToast.show("备注名修改失败");
				}
			});
		}
	}
    
    private void addContact(final String reason)  {
		// Both checks run before any progress dialog, so a rejected call leaves nothing to hide.
		if (isFriend) {
			DialogBuilder.AlertPromptDialogBuilder builder = new DialogBuilder.AlertPromptDialogBuilder(this);
			builder.setMessage(getString(R.string.this_user_is_already_your_friend)).hideNegativeButton().show();
			return;
		}

		if (TextUtils.isEmpty(reason)) {
			DialogBuilder.AlertPromptDialogBuilder builder = new DialogBuilder.AlertPromptDialogBuilder(this);
			builder.setMessage("申请理由不能为空").show();
			return;
		} 

		showProgress(getString(R.string.is_sending_a_request));
		
		ThreadExecutor.execute(new Runnable() {
			public void run() {
				try {
					// 对重复发送好友申请的处理方式为：加好友之前首先将之前的 InviteMessage 消息记录删除。
					EMContactManager.getInstance().addContact(targetUserId, reason);
					
					InviteMessageDao dao = InviteMessageDao.getInstance();
					dao.delete(targetUserId);
					
					/* 生成 InviteMessage 消息记录 */
					InviteMessage msg = new InviteMessage();
					msg.setFrom(targetUserId);
					msg.setGroupId(null);
					msg.setGroupName(null);
					// Marked as ours (1) so checkIfBeInvited does not treat it as an incoming
					// invitation.
					msg.setIsInviteFromMe(1);
					msg.setReason(reason);
					msg.setTime(System.currentTimeMillis());
					msg.setStatus(InviteMessage.InviteMesageStatus.APPLYING);
                    dao.replace(msg);

					runOnUiThread(new Runnable() {
						public void run() {
							hideProgress();
							UserToast.show(getString(R.string.send_request_for_success_waiting_for_the_other_side_to_verify));
							buttonAdd.setText(getString(R.string.waiting_for_each_other_to_accept_a_friend_request));
							// The button also stops taking clicks, and isSending makes button_add
							// show only the waiting text.
							buttonAdd.setClickable(false);
							isSending = true;
						}
					});
				} catch (final Exception e) {
					hideProgress();
					UserToast.show(getString(R.string.add_friend_request_failed));
				}
			}
		});
	}

    /**
     * 点击拒绝按钮事件
     */
	private void refuseRequest() {
		showProgress("正在拒绝该申请，请稍候...");
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用环信SDK的拒绝方法
					EMChatManager.getInstance().refuseInvitation(beInvitedMessage.getFrom());
					
					// 更新db
					beInvitedMessage.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
					ContentValues values = new ContentValues();
					// The status is stored as the enum's ordinal, so the order of
					// InviteMesageStatus values defines what is saved.
					values.put("status", beInvitedMessage.getStatus().ordinal());
					messageDao.update(beInvitedMessage.getId(), values);
					
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgress();
							// isRefused makes showButtons show the disabled "refused" add button
							// and hide the accept and refuse group.
							isRefused = true;
							showButtons();
							UserToast.show("成功拒绝该请求");
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgress();
							UserToast.show("操作出错，请稍后重试");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 点击同意按钮处理方法
	 */
	private void acceptInvitation() {
		// A local dialog that cannot be closed by touching outside it, dismissed on both success
		// and failure.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.are_agree_with));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				// 调用sdk的同意方法
				try {
					// The SDK accept call and the greeting run only for a personal invitation with
					// no group id; the local updates below run in either case.
					if (beInvitedMessage.getGroupId() == null) {
						// 同意好友请求
						String userId = beInvitedMessage.getFrom();
						EMChatManager.getInstance().acceptInvitation(userId);
						
						// 向对方发送验证通过的提示消息
						String cozy = getString(R.string.default_invited_prompt);
						EaseMobLogic.getInstance().sendTextMessage(userId, cozy, null);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							beInvitedMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
							// 更新db
							ContentValues values = new ContentValues();
							values.put("status", beInvitedMessage.getStatus().ordinal());
							messageDao.update(beInvitedMessage.getId(),	values);
							
							// 更新user本地记录
							targetUser.relation = "1";
							UserManager.getInstance().saveUser(targetUser);
							
							isFriend = true;
							isInvited = false;
							showButtons();
						}
					});
				} catch (final Exception e) {
					Console.printStackTrace(e);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							UserToast.show(getString(R.string.agree_with_failed));
						}
					});
				}
			}
		}).start();
	}

	private boolean isInBlacklist(String userName){
		// A case-insensitive linear scan of the SDK's blacklist, run each time the buttons or menu
		// are drawn.
		List<String> blacklist=EMContactManager.getInstance().getBlackListUsernames();
		for (String s:blacklist) {
			if (s.equalsIgnoreCase(userName))
				return true;
		}
		return false;
	}

	/**
	 * 删除联系人
	 */
	public void deleteContact() {
		DialogBuilder.AlertConfirmDialogBuilder alertBuilder = new DialogBuilder.AlertConfirmDialogBuilder(this);
		alertBuilder.setTitle("确定要删除：");
		alertBuilder.setMessage(targetUser.getDisplayName());
		alertBuilder.setPositiveButton(getString(R.string.delete),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens on the UI thread; the SDK delete runs on a new thread.
				showProgress();
				new Thread() {
					@Override
					public void run() {
						try {
							// The local friend entry is removed only if the SDK delete succeeds.
							EMContactManager.getInstance().deleteContact(targetUserId);
							UserManager.getInstance().deleteFriend(targetUserId);
							UserToast.show("删除成功");
						} catch (EaseMobException e) {
							UserToast.show("删除失败，请检查网络");
						}
						// The conversation is deleted and the screen closed whether or not the
						// contact delete succeeded.
						EMChatManager.getInstance().deleteConversation(targetUserId);
						hideProgress();
						isFriend = false;
						finish();
					}
				}.start();
			}
		});
		alertBuilder.show();
	}
	
	class ProfileContactListener implements ContactListener {

		@Override
		public boolean onContactRefused(String username) {
			// A refusal from the shown user resets the add button.
			if (username == null || !username.equalsIgnoreCase(targetUserId)) {
				return false;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Hides the accept and refuse group and re-enables the add button with its
					// default text, so a new request can be sent.
					rlVerifyGroup.setVisibility(View.GONE);
					buttonAdd.setVisibility(View.VISIBLE);
					buttonAdd.setEnabled(true);
					buttonAdd.setText(getString(R.string.add_each_other_as_friend));
				}
			});
			return false;
		}

		@Override
		public boolean onContactAgreed(String username) {
			// An agreement event for the shown user switches the screen to the friend layout and
			// shows the title menu again.
			if (username == null || !username.equalsIgnoreCase(targetUserId)) {
				return false;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Changes the views directly instead of calling showButtons, so the isFriend
					// and isInvited flags keep their earlier values.
					rlVerifyGroup.setVisibility(View.GONE);
					buttonAdd.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
					titleBar.showRightImage();
				}
			});
			return false;
		}

		@Override
		public boolean onContactInvited(String username, String reason) {
			// Every other contact event is left without any action on this screen.
			return false;
		}

		@Override
		public boolean onContactAdded(List<String> usernameList) {
			return false;
		}

		@Override
		public boolean onContactDeleted(List<String> usernameList) {
			return false;
		}
		
	}

}
