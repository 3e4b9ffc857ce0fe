/*
 * Signs a user in to the app server and then to the HuanXin chat server, and seeds chat
 * conversations. login and autoLogin chain loginServer and loginHX through CompleteListener
 * callbacks. loginServer lets only one server request run at a time, queueing every caller's
 * callback and draining the queue with the result. loginHX, on error -1005, asks the app server to
 * sync the chat account through syncHx and retries once. CurrentUser holds the shared login state
 * that each step reads and writes.
 */
package com.dorvonia.gcwds.manager;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.protocol.message.CsLogin;
import com.dorvonia.protocol.message.CsUserSyncHx;
import com.dorvonia.protocol.message.ScLogin;
import com.dorvonia.protocol.message.ScUserSyncHx;
import com.dorvonia.protocol.service.LoginService;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 登录管理类
 */
public class LoginManager {
	public static final String TAG = "LoginManager";
	public static final int LOGIN_MODE_NORMAL = 0;
	public static final int LOGIN_MODE_AUTO = 1;
	private static LoginManager instance;
	/**
	 * Callbacks waiting on the one in-flight server login; also the lock guarding isLogining.
	 */
	private Queue<CompleteListener> callbackQueue =
			new LinkedBlockingQueue<CompleteListener>();
	private boolean isLogining;

	public static final int MAX_TRIED = 10;
	/**
	 * Counts failed sync attempts across all syncHx calls on this instance and is compared with
	 * MAX_TRIED.
	 */
	private int tried = 0;

	private LoginManager(){
	}

	public static synchronized LoginManager getInstance(){
		if(instance == null){
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * 自动登录，根据回调结果确定登录成功或失败
	 */
	public void autoLogin(final CompleteListener listener) {
		if (NetworkHelper.isNetworkInvalid()) {
			// 网络不可用，则取消自动登录
			listener.onFail("");
		} else {
			// 检测用户登录信息是否过期，如果过期进行登录操作(有且只有自动登录时需要判断是否过期，普通登录用户必须输入用户当前输入)
			if (CurrentUser.isExpired()) {
				//重新获取用户数据，首先登录应用服务器
				loginServer(CurrentUser.getMobile(),
						CurrentUser.getPassword(),
						true,
						new CompleteListener() {
					@Override
					public void onSuccess() {
						Console.d(TAG, "login server success.");
						//登录应用服务器成功之后，再登录环信服务器
						if(CurrentUser.isLoginHuanXin()){
							// Skips the chat login when CurrentUser already records it, so only
							// the server login is redone.
							if(listener != null)
								listener.onSuccess();
						}else{
							loginHX(CurrentUser.getId(), CurrentUser.getPassword(), listener);
						}
					}

					@Override
					public void onFail(String message) {
						Console.d(TAG, "login server fail, message is " + message);
						if(listener != null)
							listener.onFail(message);
					}

				});
			}else{
				// Unexpired login data succeeds at once with no network request.
				if(listener != null)
					listener.onSuccess();
			}
		}
	}

	/**
	 * 普通用户登录，调用该方法必须提供对应用户信息
	 * @param mobile
	 * @param password
	 * @param auto_login
	 * @param callback
	 */
	public void login(final String mobile, final String password, boolean auto_login, final CompleteListener callback){
		//重新获取用户数据，首先登录应用服务器
		loginServer(mobile, password, auto_login, new CompleteListener() {

			@Override
			public void onSuccess() {
				// Unlike autoLogin, the chat login always runs here, whatever CurrentUser records.
				Console.d(TAG, "login server success, now start login huanxin server...");
				//登录应用服务器成功之后，再登录环信服务器
				loginHX(CurrentUser.getId(), CurrentUser.getPassword(), new CompleteListener() {

					@Override
					public void onSuccess() {
						Console.d(TAG, "login huanxin server success.");
						if(callback != null)
							callback.onSuccess();
					}

					@Override
					public void onFail(String message) {
						Console.d(TAG, "login huanxin server fail.");
						if(callback != null)
							callback.onFail(message);
					}
				});

			}

			@Override
			public void onFail(String message) {
				Console.d(TAG, "login server fail.");
				if(callback != null)
					callback.onFail(message);
			}

		});

	}

	/**
	 * 登录应用服务器
	 * @param mobile
	 * @param password
	 * @param autoLogin
	 * @param callback
	 */
	private void loginServer(final String mobile, final String password, final boolean autoLogin, final CompleteListener callback) {
		// Example: two calls arrive together; the first queues its callback, sets isLogining and
		// sends the request, the second only queues and returns, and the single response then
		// calls both.
		synchronized (callbackQueue) {
			//如果已经登录，直接回调成功
			if(CurrentUser.isLoginDorvonia()){
				if(callback != null){
					callback.onSuccess();
				}
				return;
			}else{
				//否则加入回调函数中
				if(callback != null){
					callbackQueue.offer(callback);
				}
			}
			//如果登录程序已经启动，则不再继续登录
			if(isLogining)
				return;
			//设置是否登录中
			isLogining = true;
		}
		// The request is sent outside the lock, so the lock is held only while queueing.
		try{
			CsLogin login = new CsLogin();
			login.setMobile(mobile);
			login.setPassword(password);
			login.setAutoLogin(autoLogin?1:0);
			login.setChannel(SystemHelper.getChannel());
			LoginService.submit(login, new ServiceCallback<ScLogin>() {
	
				@Override
				public void onSuccess(ScLogin scLogin) {
					Console.d(TAG, "login success ScLogin is " + scLogin);
					// Only a success value of 1 counts; anything else fails every queued callback
					// with the server message.
					if(1 == scLogin.success){
						// CurrentUser is updated before the callbacks run, because the chained
						// steps in login and autoLogin read the user id and password from it.
						CurrentUser.setPassword(password);
						CurrentUser.setLogin(true);
						CurrentUser.save(scLogin.user);
						// 调用回调函数
						synchronized (callbackQueue) {
							while(!callbackQueue.isEmpty()){
								callbackQueue.poll().onSuccess();
							}
							// isLogining is reset inside the same lock as the drain, so a caller
							// cannot queue after the drain yet still see a login in progress and
							// wait forever.
							isLogining = false;
						}
					}else{
						// 登录失败，调用回调函数提示用户
						synchronized (callbackQueue) {
							while(!callbackQueue.isEmpty()){
								callbackQueue.poll().onFail(scLogin.message);
							}
							isLogining = false;
						}
					}
				}
	
				@Override
				public void onFail(String url, ProtocolException e, String result) {
					Console.d(TAG, "Login error. " + result);
					// 调用回调函数中的失败接口
					synchronized (callbackQueue) {
						while(!callbackQueue.isEmpty()){
							callbackQueue.poll().onFail(e.getMessage());
						}
						isLogining = false;
					}
				}
				
			});
		}catch (Exception e) {
			// A throw while building or sending also fails all queued callbacks and clears
			// isLogining; otherwise later calls would only queue.
			Console.printStackTrace(e);
			synchronized (callbackQueue) {
				while(!callbackQueue.isEmpty()){
					callbackQueue.poll().onFail(e.getMessage());
				}
				isLogining = false;
			}
		}
	}
	
	/**
	 * 登录环信服务器
	 * @param listener
	 */
	public void loginHX(final String id, final String password, final CompleteListener listener) {
		// The public entry always starts unsynced, allowing one sync-and-retry round.
		loginHX(id, password, listener, false);
	}

	private void loginHX(final String id, final String password, final CompleteListener listener, final boolean synced) {
		// An empty id fails without contacting the chat server.
		if(TextUtils.isEmpty(id)){
			if(listener != null)
				listener.onFail("user id is empty.");
			return;
		}
		//对密码进行md5编码，SDK server需要md5后的数据
		String passwordMd5 = EncryptionUtil.getMD5Str(password);
		EMChatManager.getInstance().login(id, passwordMd5, new EMCallBack(){

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onSuccess() {
				Console.d(TAG, "Login huanxin success.");
				// The friend list loads in the background and its result is ignored; the listener
				// is told of success without waiting for it.
				UserManager.getInstance().loadHXFriends(new LoadUserInformationListener() {
					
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
				if(listener != null)
					listener.onSuccess();
			}

			@Override
			public void onError(int errorCode, String error) {
				Console.d(TAG, "Login huanxin error.");
				// For -1005, syncHx runs and loginHX is retried with the same credentials; a
				// repeated -1005 after the sync is reported as a failure.
				if(errorCode == -1005 && !synced){
					// 注册失败，进行补救措施
					syncHx(new CompleteListener() {
						
						@Override
						public void onSuccess() {
							// 重新登录
							LoginManager.this.loginHX(id, password, listener, true);
						}
						
						@Override
						public void onFail(String message) {
							if(listener != null)
								listener.onFail(message);
						}
					});
				}else{
					if(listener != null){
						listener.onFail(error);
					}
				}
			}
		});
	}
	
	/**
	 * 注册环信失败，进行补救措施的方法
	 */
	private void syncHx(final CompleteListener listener){
		// 仅在网络连接时进行同步
		if(NetworkHelper.isNetworkConnected()){
			// With no network connection, listener fails at once.
			CsUserSyncHx in = new CsUserSyncHx();
			// The sync request uses the id and session id that the server login stored in
			// CurrentUser.
			in.user_id = CurrentUser.getId();
			in.sid = CurrentUser.getSessionId();
			UserService.syncHx(in, new ServiceCallback<ScUserSyncHx>() {
				
				@Override
				public void onSuccess(ScUserSyncHx response) {
					listener.onSuccess();
				}
				
				@Override
				public void onFail(String url, ProtocolException e, String result) {
					tried++;
					// Earlier failures retry the sync; onFail is reached only
					// once tried exceeds MAX_TRIED, e.g. the 11th failure.
					if(tried > MAX_TRIED){
						listener.onFail(e.getMessage());
					}else{
						// Each retry re-checks the connection, so going offline ends the loop with
						// the network message.
						syncHx(listener);
					}
				}
			});
		}else{
			listener.onFail("network is not connected.");
		}
	}
	
	/**
	 * 添加系统功能聊天会话
	 */
	public void addPublicUser(String[] users){
		// The loop sits inside the try, so an exception for one id skips all later ids.
		try{
			for(String id : users){
				Console.d(TAG, "insert public user id is " + id);
				// Below version code 7 the stored conversation is deleted before the message-count
				// check below.
				if(SystemHelper.getVersionCode() < 7){
					EMChatManager.getInstance().deleteConversation(id);
				}
				EMConversation conversation = EMChatManager.getInstance().getConversation(id);
				// A placeholder is saved only when the conversation is missing or empty, so
				// repeated calls add nothing to one that has messages.
				if(conversation == null || conversation.getMsgCount() == 0){
					EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
					message.setMsgId(UUID.randomUUID().toString());
					message.setChatType(EMMessage.ChatType.Chat);
					message.setFrom(id);

					TextMessageBody txtBody = new TextMessageBody("点击查看详情");
					message.addBody(txtBody);
					message.setMsgTime(System.currentTimeMillis());
					// The url attribute points at the server's jump page for this id, with the
					// base taken from the gcwds.server system property or its default.
					message.setAttribute("url", System.getProperty("gcwds.server", "http://pc.company.example") + "/jump/app?public_id=" + id);
					EMChatManager.getInstance().saveMessage(message);
				}
			}
		}catch(Exception e){
			Console.printStackTrace(e);
		}
	}
}
