/*
 * Signs a user in, in two stages: a request to the app's own login service, then a login to the
 * chat SDK using the returned user id and a hashed password. login always chains both stages.
 * autoLogin first checks the network and CurrentUser state, and contacts the server only when that
 * state reports expired. loginServer makes concurrent callers share one request: each callback
 * waits in callbackQueue while isLogining is set, and all of them are drained together with the
 * outcome. Before any callback runs on a server success, save copies the returned user into
 * CurrentUser and the local user store.
 */
package com.dorvonia.gcwds.logic;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.CompleteListener;
import com.dorvonia.gcwds.listener.LoadUserInfoCompleteListener;
import com.dorvonia.gcwds.util.CommonUtils;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.util.SystemInfo;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsLogin;
import com.dorvonia.protocol.message.CsUserSyncHx;
import com.dorvonia.protocol.message.LoginUser;
import com.dorvonia.protocol.message.ScLogin;
import com.dorvonia.protocol.message.ScUserSyncHx;
import com.dorvonia.protocol.service.LoginService;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.Date;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class LoginLogic {
	public static final String TAG = "loginLogic";
	/**
	 * Limit for syncHx, checked against tried, which each failed sync request increments.
	 */
	public static final int MAX_TRIED = 10;
	public static final int LOGIN_MODE_NORMAL = 0;
	public static final int LOGIN_MODE_AUTO = 1;
	/**
	 * Callbacks waiting for the server login in flight. The queue is also the lock that guards
	 * isLogining, so both are read and changed only inside synchronized (callbackQueue).
	 */
	private Queue<CompleteListener> callbackQueue;
	/**
	 * True from the moment one caller sends the server request until its outcome has been passed
	 * to every queued callback.
	 */
	private boolean isLogining;
	private static LoginLogic instance;
	private int tried = 0;
	
	private LoginLogic() {	
		this.callbackQueue = new LinkedBlockingQueue<>();
	}
	
	/**
	 * 单例
	 * @return
	 */
	public synchronized static LoginLogic getInstance() {
		// getInstance is synchronized, so concurrent first calls still create a single instance.
		if (null == instance) {
			instance = new LoginLogic();
		}
		return instance;
	}
	
	/**
	 * 自动登录
	 * @param listener
	 */
	public void autoLogin(final CompleteListener listener) {
		// With no network the call fails at once with an empty message, before CurrentUser is
		// touched.
		if (CommonUtils.isNetworkInvalid()) {			
			listener.onFail("");
			return;
		}
		
		// Runs before isExpired and the stored mobile and password are read from CurrentUser.
		CurrentUser.initialize();
		
		if (CurrentUser.isExpired()) {
			this.loginServer(CurrentUser.getMobile(), CurrentUser.getPassword(), true, new CompleteListener() {				
				@Override
				public void onSuccess() {
					Console.d(TAG, "login server success.");
					// If CurrentUser already reports a chat login, the second stage is skipped and
					// the listener succeeds.
					if (CurrentUser.isLoginHuanXin()) {
						if (null != listener) {
							listener.onSuccess();
						}
					} else {
						loginHX(CurrentUser.getId(), CurrentUser.getPassword(), listener);
					}
				}
				
				@Override
				public void onFail(String message) {
					Console.d(TAG, "login server fail, message is " + message);
					if (null != listener) {
						listener.onFail(message);
					}
				}
			});
		} else {
			// Not expired: the listener succeeds with no server or chat login at all.
			if (null != listener) {
				listener.onSuccess();
			}
		}
	}
	
	/**
	 * 登录，如果登录成功->登录环信->登录成功
	 * @param mobile
	 * @param password
	 * @param autoLogin
	 * @param callback
	 */
	public void login(final String mobile, final String password, boolean autoLogin, final CompleteListener callback) {
		// Unlike autoLogin, the chat login runs after every server success, including the early
		// success returned when the server login is already done.
		this.loginServer(mobile, password, autoLogin, new CompleteListener() {			
			@Override
			public void onSuccess() {
				Console.d(TAG, "login server success, now start login huanxin server...");

				// The id and password come from CurrentUser. On a fresh server login, loginServer
				// stores the password argument there before any callback runs.
				loginHX(CurrentUser.getId(), CurrentUser.getPassword(), new CompleteListener() {					
					@Override
					public void onSuccess() {
						Console.d(TAG, "login huanxin server success.");
						if (null != callback) {
							callback.onSuccess();
						}
					}
					
					@Override
					public void onFail(String message) {
						Console.d(TAG, "login huanxin server fail.");
						if (null != callback) {
							callback.onFail(message);
						}
					}
				});
			}
			
			@Override
			public void onFail(String message) {
				Console.d(TAG, "login server fail.");
				if (null != callback) {
					callback.onFail(message);
				}
			}
		});
	}
	
	/**
	 * 登录服务器
	 * @param mobile
	 * @param password
	 * @param autoLogin
	 * @param callback
	 */
	private void loginServer(final String mobile, final String password, boolean autoLogin, final CompleteListener callback) {
		// The check and the enqueue share one lock, so a caller arriving mid-request is queued
		// instead of sending a second request. Example: A calls, so the queue is [A], isLogining
		// is set and a request is sent. B then calls, the queue becomes [A, B] and B returns. The
		// reply runs A, then B.
		synchronized (this.callbackQueue) {
			// If the server login is already done, the callback succeeds at once and is never
			// queued.
			if (CurrentUser.isLoginDorvonia()) {
				if (null != callback) {
					callback.onSuccess();
				}
				return;
			}
			
			// A null callback is not queued, but it still starts a request if none is running.
			if (null != callback) {
				this.callbackQueue.offer(callback);
			}
			if (this.isLogining) {
				return;
			}
			this.isLogining = true;
		}
		
		try {
			CsLogin login = new CsLogin();
			login.setMobile(mobile);
			login.setPassword(password);
			login.setAutoLogin(autoLogin ? 1 : 0);
			login.setChannel(SystemInfo.getChannel());
			LoginService.submit(login, new ServiceCallback<ScLogin>() {				
				@Override
				public void onSuccess(ScLogin response) {		
					Console.d(TAG, "login success " + response);	
					
					// Only success == 1 counts. Any other value fails every queued callback with
					// the server's message.
					if (1 == response.success) {
						// The password, login flag and user are stored before the queue drains, so
						// callbacks such as the chat login in login read the new id and password.
						CurrentUser.setPassword(password);
						CurrentUser.setLogin(true);
						save(response.user);
						
						// The drain and the clearing of isLogining happen under one lock, so no
						// callback can join a queue that is about to be abandoned.
						synchronized (callbackQueue) {
							while (!callbackQueue.isEmpty()) {						
								callbackQueue.poll().onSuccess();	
							}	
							isLogining = false;
						}
					} else {		
						synchronized (callbackQueue) {
							while (!callbackQueue.isEmpty()) {			
								callbackQueue.poll().onFail(response.message);
							}
							isLogining = false;
						}
					}	
				}
				
				@Override
				public void onFail(String url, ProtocolException exception, String response) {
					// On a transport failure the user sees a toast. The queued callbacks get the
					// exception's message, not the toast text.
					String message = DorvoniaApplication.getInstance().getString(R.string.login_failed) + ", " + DorvoniaApplication.getInstance().getString(R.string.check_network_or_try_again_later);
					UserToast.show(message);
					
					synchronized (callbackQueue) {
						while (!callbackQueue.isEmpty()) {
							callbackQueue.poll().onFail(exception.getMessage());
						}
						isLogining = false;
					}
					
				}
			});
		} catch (Exception e) {
			// An exception while building or submitting the request fails all queued callbacks and
			// clears isLogining, so a later call can start a new request.
			Console.printStackTrace(e);
			synchronized (callbackQueue) {
				while (!callbackQueue.isEmpty()) {
					callbackQueue.poll().onFail(e.getMessage());
				}
				isLogining = false;
			}
		}
	}
	
	/**
	 * 登录环信
	 * @param id
	 * @param password
	 * @param listener
	 */
	private void loginHX(final String id, final String password, final CompleteListener listener) {
		loginHX(id, password, listener, false);
	}

	private void loginHX(final String id, final String password, final CompleteListener listener, final boolean synced) {
		// An empty or null id fails without contacting the chat service.
		if (TextUtils.isEmpty(id)) {
			if (null != listener) {
				listener.onFail("user id is empty.");
			}
		} else {
			//md5后的密码
			String md5Str = EncryptionUtil.getMD5Str(password);
			Console.d(TAG, "password md5 computed.");
			
			EMChatManager.getInstance().login(id, md5Str, new EMCallBack() {				
				@Override
				public void onSuccess() {
					//加载环信好友
					UserLogic.getInstance().loadHXFriends(new LoadUserInfoCompleteListener() {						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onNothing() {
						
						}
						
						@Override
						public void onError() {
							
						}
					});
					
					if (null != listener) {
						listener.onSuccess();
					}
				}
				
				@Override
				public void onError(int code, String message) {
					// 错误码 -1005 时先同步环信账号再重新登录
					if (code == -1005 && !synced) {
						// After a successful sync, login is retried once with the same id and
						// password; the same error code then fails.
						syncHx(new CompleteListener() {							
							@Override
							public void onSuccess() {
								loginHX(id, password, listener, true);
							}
							
							@Override
							public void onFail(String message) {
								if (null != listener) {
									listener.onFail(message);
								}
							}
						});
					} else {
						if (null != listener) {
							listener.onFail(message);
						}	
					}
				}
				
				@Override
				public void onProgress(int progress, String status) {
					
				}
			});
		}
	}
	
	/**
	 * Builds a User from the server reply, persists it through UserLogic.saveUser, then reads it
	 * back with getUser, so CurrentUser holds the stored copy. isPublic is set to 0 and top to
	 * false for every logged-in user.
	 */
	public void save(LoginUser loginUser) {
		CurrentUser.setId(loginUser.id);
		CurrentUser.setSessionId(loginUser.sid);
		
		User user = new User();
		user.setBirthday(loginUser.birthday);
		user.setCity(loginUser.city);
		user.setCounty(loginUser.county);
		user.setId(loginUser.id);
		user.setMasterId(loginUser.id2);
		user.setLeader(loginUser.is_leader);
		user.setIsPublic(0);
		user.setTop(false);
		user.setLevelName(loginUser.level_name);
		user.setLevelRemain(loginUser.level_remain);		
		user.setMobile(loginUser.mobile);
		user.setNickname(loginUser.nickname);
		user.setPortraitUrl(loginUser.portrait_url);
		user.setThumbUrl(loginUser.thumb_url);
		user.setProvince(loginUser.province);
		// sex must be non-null here, since name() is called on it to store the enum constant's
		// name.
		user.setSex(loginUser.sex.name());		
		user.setTeam(loginUser.team);
		// Records the current time in milliseconds as the update time.
		user.setUpdateTime(new Date().getTime());	
		UserLogic.getInstance().saveUser(user, true);	
	
		CurrentUser.setUser(UserLogic.getInstance().getUser(loginUser.id, false));
		CurrentUser.setExperience(loginUser.exp);
		CurrentUser.setLevel(loginUser.level);
		CurrentUser.setLevelBase(loginUser.level_base);
		CurrentUser.setLevelMax(loginUser.level_max);
		CurrentUser.setLevelPosition(loginUser.level_pos);
		CurrentUser.setMobile(loginUser.mobile);
	}
	
	/**
	 * 同步环信用户数据
	 * @param listener
	 */
	private void syncHx(final CompleteListener listener) {
		// The network is checked before every attempt, including retries. Without a network the
		// listener fails at once with a check-network message, and tried is not incremented.
		if (CommonUtils.isNetworkConnected(DorvoniaApplication.getInstance())) {
			CsUserSyncHx request = new CsUserSyncHx();
			request.user_id = CurrentUser.getId();
			request.sid = CurrentUser.getSessionId();
			UserService.syncHx(request, new ServiceCallback<ScUserSyncHx>() {					
				@Override
				public void onSuccess(ScUserSyncHx response) {
					// Any response counts as success; its contents are not inspected.
					listener.onSuccess();
				}
				
				@Override
				public void onFail(String url, ProtocolException exception, String response) {
					// A failure reaches the listener only once the count exceeds MAX_TRIED, which
					// is the 11th failure. Earlier failures retry the sync.
					tried++;
					if (tried > MAX_TRIED) {
						listener.onFail(exception.getMessage());
					} else {
						// Retries run at once, with no delay between attempts.
						syncHx(listener);
					}
				}
			});
		} else {
			listener.onFail(DorvoniaApplication.getInstance().getString(R.string.check_network_or_try_again_later));
		}
	}
	
	/**
	 * 添加公众号，官方号到环信
	 * @param publicIds
	 */
	public void addPublicUser(String[] publicIds) {
		// One try wraps the whole loop, so an exception for one id skips the remaining ids and is
		// only logged.
		try {
			for (String userId : publicIds) {
				Console.d(TAG, "insert public user id is " + userId);
				//版本号小于7时先删除已有会话
				if (SystemInfo.getVersion() < 7) {
					EMChatManager.getInstance().deleteConversation(userId);
				}
				
				//判断是否有会话，如果没有,插入一条消息
				EMConversation conversation = EMChatManager.getInstance().getConversation(userId);				
				// A conversation that is missing or empty gets one received text message "from"
				// the account, with a random id, the current time and a url attribute, so it holds
				// at least one message.
				if (null == conversation || conversation.getMsgCount() == 0) {
					EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
					message.setMsgId(UUID.randomUUID().toString());
					message.setChatType(EMMessage.ChatType.Chat);
					message.setFrom(userId);
					TextMessageBody body = new TextMessageBody("点击查看详情");
					message.addBody(body);
					message.setMsgTime(System.currentTimeMillis());
					message.setAttribute("url", "http://pc.app.example/jump/app?public_id=" + userId);
					EMChatManager.getInstance().saveMessage(message);
				}
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
}
