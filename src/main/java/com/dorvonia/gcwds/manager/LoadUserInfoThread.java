/*
 * A background thread that polls UserLoader for queued requests and handles one at a time. For
 * each request it logs in again if the session has expired, collects the ids whose cached user is
 * missing or invalid, fetches them from UsersService in a single call, saves the results through
 * UserManager and reports a status back to UserLoader. The working flag stops a new request from
 * starting while one is in flight, and interrupt() cuts the ten-second idle sleep short once a
 * request finishes.
 */
package com.dorvonia.gcwds.manager;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.CompleteListener;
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
	 * Volatile because die() is called from another thread; since die() does not interrupt, the
	 * loop may sleep up to ten seconds before it sees the flag.
	 */
	private volatile boolean stopping;
	
	/**
	 * Set true when a request is taken and reset on every outcome: NOTHING, success, request
	 * failure and auto-login failure.
	 */
	private volatile boolean working;
	
	public LoadUserInfoThread() {
		stopping = false;
		working = false;
	}
	
	public void die() {
		stopping = true;
	}
	
	@Override
	public void run() {
		super.run();
		while (!stopping) {
			// hasNext and next are consulted only when idle, so a second request waits until the
			// current one clears working.
			if (!working && UserLoader.hasNext()) {
				working = true;
				UserLoader.next();
				if(CurrentUser.isExpired()) {
					// session expired: log in again before loading
					LoginManager.getInstance().autoLogin(new CompleteListener(){

						@Override
						public void onSuccess() {
							if(!initTask()){
								// When there was nothing to fetch, initTask has already cleared
								// working, and the interrupt wakes the loop to look for the next
								// request.
								interrupt();
							}
						}

						@Override
						public void onFail(String error) {
							UserLoader.callback(UserLoader.CallbackStatus.FAIL);
							working=false;
							interrupt();
						}
						
					});
				}else{
					initTask();
				}
			} else {
				try {
					// Idle polling interval of ten seconds, shortened whenever an interrupt
					// arrives.
					sleep(10 * 1000);
				} catch (InterruptedException e) { }
			}
		}
	}
	/**
	 * With ids {a, b} where only a is valid in the cache, only b is requested; if all are valid,
	 * NOTHING is reported with no network call and false is returned.
	 */
	private boolean initTask(){
		List<String> id_to_be_download = new ArrayList<String>();
		boolean isTaskInit=false;
		UserManager manager = UserManager.getInstance();
		for(String id : UserLoader.getIdSet()) {
			User u = manager.getUser(id, false);
			if (!manager.isValid(u)) {
				id_to_be_download.add(id);
			}
		}
		if (id_to_be_download.size() == 0) {
			UserLoader.callback(UserLoader.CallbackStatus.NOTHING);
			working = false;
		}else{
			doTask(id_to_be_download);
			isTaskInit=true;
		}
		return isTaskInit;
	}
	
	private void doTask(List<String>id_to_be_download){
		// get user infos
		CsUsersInfo in = new CsUsersInfo();
		in.user_id = CurrentUser.getId();
		in.sid = CurrentUser.getSessionId();
		// Ids are joined as they are into a bracketed list, so the ids 12 and 34 give "[12,34]".
		in.request_user_ids = "[" + StringUtil.join(id_to_be_download, ",") + "]";
		Console.d("UserLoader", "ids is " + in.request_user_ids);
		UsersService.info(in, new ServiceCallback<ScUsersInfo>() {
			@Override
			public void onSuccess(ScUsersInfo obj) {
				Console.d("UserLoader", "UsersService load users is " + obj);
				// Cleared before processing, so a new request can start even if saving the users
				// below throws.
				working = false;
				// Every user in one response gets the same update time.
				long now = new Date().getTime();
				UserManager manager = UserManager.getInstance();
				if (1 == obj.success) {	// success, set user's info to cache
					ArrayList<User> users = new ArrayList<User>();
					for(UsersItem user : obj.users) {
						User u = new User();
						u.id = user.user_id;
						u.masterId = user.id2;
						u.setNickname(user.nickname);
						u.setRemarkName(user.name2);
						u.thumbUrl = user.thumb_url;
						u.isPublic = user.is_public;
						u.updateTime = now;
						// is_public 1 or 2 marks the user as top; every other value clears it.
						if(user.is_public== 1 || user.is_public == 2) {
							u.setTop(true);
						}
						else {
							u.setTop(false);
						}
						users.add(u);
					}
					// All users are saved as one batch before SUCCESS is reported, so UserLoader
					// callers see the cache already updated.
					manager.saveUsers(users);
					UserLoader.callback(UserLoader.CallbackStatus.SUCCESS);
				} else {	// fail
					UserLoader.callback(UserLoader.CallbackStatus.FAIL);
				}
			}
			@Override
			public void onFail(String url, ProtocolException e, String result) {
				working = false;
				UserLoader.callback(UserLoader.CallbackStatus.FAIL);
			}
			@Override
			public void onFinish() {
				// Wakes the polling loop so a queued request is picked up without waiting out the
				// sleep.
				interrupt();
			}
			
		});
	}
}
