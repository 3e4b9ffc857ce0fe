/*
 * Background worker that fetches profile data for queued user ids whose cached records fail
 * validation, saves the results, and reports the outcome to UserLoader's listeners. The run loop
 * sleeps up to ten seconds between checks, or less when interrupted, and starts a batch only when
 * none is in flight. The volatile working flag is the guard: it is set when a batch is taken and
 * cleared by whichever callback ends that batch. Each batch first moves pending ids into the
 * current set through UserLoader.next, renews the session if it has expired, and then filters the
 * ids and sends the request. Login and network callbacks interrupt this thread so the loop checks
 * again without waiting out the sleep.
 */
package com.dorvonia.gcwds.logic.user;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.CompleteListener;
import com.dorvonia.gcwds.logic.LoginLogic;
import com.dorvonia.gcwds.logic.UserLogic;
import com.dorvonia.gcwds.util.StringUtil;
import com.dorvonia.protocol.message.CsUsersInfo;
import com.dorvonia.protocol.message.ScUsersInfo;
import com.dorvonia.protocol.message.UsersItem;
import com.dorvonia.protocol.service.UsersService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LoadUserInfoThread extends Thread {

	/**
	 * Set by die(); the loop exits at its next check, which can be up to ten seconds later if the
	 * thread is asleep and nothing interrupts it.
	 */
	private volatile boolean stopping = false;
	private volatile boolean working = false;

	public LoadUserInfoThread() {
		super();
	}

	public void die() {
		stopping = true;
	}

	@Override
	public void run() {
		super.run();
		while (!stopping) {
			if (!working && UserLoader.hasNext()) {
				working = true;
				UserLoader.next();
				// An expired session is renewed first, and initTask runs only after login
				// succeeds; a failed login reports FAIL to this batch's listeners and frees the
				// worker.
				if (CurrentUser.isExpired()) {
					LoginLogic.getInstance().autoLogin(new CompleteListener() {
						@Override
						public void onSuccess() {
							if(!initTask()){
								// The listener has no interrupt method, so this wakes the
								// enclosing worker thread, which then looks for the next batch.
								interrupt();
							}
						}

						@Override
						public void onFail(String msg) {
							UserLoader.callback(UserLoader.CallbackStatus.FAIL);
							working = false;
							interrupt();
						}
					});
				} else {
					initTask();
				}
				// When a batch has started, working is still true here, so the next pass falls
				// through to the sleep until a callback clears the flag and interrupts.
				continue;
			}
			
			try {
				Thread.sleep(1000 * 10);
			} catch (InterruptedException e1) {

			}
		}
	}

	/**
	 * 计算出本次需要进行下载的用户，如果用户列表为0，则callback NOTHING，否则，进行下载，返回true
	 */
	private boolean initTask(){
		boolean started = false;
		List<String> id_to_be_download = new ArrayList<String>();

		UserLogic manager = UserLogic.getInstance();

        for (String id : UserLoader.getIdSet()) {
            User u = manager.getUser(id, false);
            // Only ids whose cached record fails isValid are requested, so a batch of ids that are
            // all valid ends as NOTHING without any network call.
            if (!manager.isValid(u)) {
                id_to_be_download.add(id);
            }
        }

        if(id_to_be_download.size() == 0){
        	UserLoader.callback(UserLoader.CallbackStatus.NOTHING);
        	working = false;
        } else {
			/**
			 * 执行用户信息同步
			 */
			doTask(id_to_be_download);
			started = true;
        }
        return started;
	}
	
	/**
	 * 请求服务器，获取用户信息。
	 * 1.如果一个用户信息都不能得到，
	 * callback FAIL，同时，删除相关聊天记录
	 * 
	 * 2.否则存入DB，callback SUCCESS。
	 */
	private void doTask(final List<String> id_to_be_download){
		CsUsersInfo in = new CsUsersInfo();
		in.user_id = CurrentUser.getId();
		in.sid = CurrentUser.getSessionId();
		// The ids are sent as one bracketed string joined with commas, e.g. [a,b] for ids a and b.
		in.request_user_ids = "[" + StringUtil.join(
				id_to_be_download, ",") + "]";

		UsersService.info(in, new ServiceCallback<ScUsersInfo>() {
			@Override
			public void onFinish() {
				// Wakes the sleeping loop when the service reports the request finished, so the
				// next queued batch does not wait for the ten-second timeout.
				interrupt();
			}

			@Override
			public void onFail(String url, ProtocolException e, String result) {
				working = false;
				UserLoader.callback(UserLoader.CallbackStatus.FAIL);
			}

			@Override
			public void onSuccess(ScUsersInfo users) {
				Console.d(UserLoader.TAG, "UsersService load users is " + users);
				working = false;
				long now = new Date().getTime();
				
				UserLogic manager = UserLogic.getInstance();
				// Only a success value of 1 counts as a usable reply; any other value reports FAIL
				// at the end.
				if(1 == users.success){
					ArrayList<User> list = new ArrayList<User>();
					for (UsersItem item : users.users) {
						User user = new User();
						user.id = item.user_id;
						user.masterId = item.id2;
						user.setNickname(item.nickname);
						user.setRemarkName(item.name2);
						user.thumbUrl = item.thumb_url;
						user.isPublic = item.is_public;
						user.updateTime = now;
						// Public users are marked top and all others are explicitly unmarked.
						if(item.is_public == 1){
							user.setTop(true);
						}else{
							user.setTop(false);
						}
						
						list.add(user);
					}
					
					// A successful reply with no users means none of the requested ids resolved,
					// so their chat conversations and contacts are removed; each id is tried on
					// its own so one failure does not skip the rest.
					if(list.isEmpty()){
						for(String id : id_to_be_download){
							try{
								EMChatManager.getInstance().deleteConversation(id);
								EMContactManager.getInstance().deleteContact(id);
							}catch(Exception e){
								Console.printStackTrace(e);
							}
						}
						UserLoader.callback(UserLoader.CallbackStatus.FAIL);
						return;
					}
					
					manager.saveUsers(list);
					UserLoader.callback(UserLoader.CallbackStatus.SUCCESS);
					return;
				}
				UserLoader.callback(UserLoader.CallbackStatus.FAIL);
				
			}
		});
	}

}
