/*
 * Keeps one in-memory cache of User records keyed by id, backed by UserDao and created lazily as a
 * singleton. The constructor drops expired rows, loads the rest, and schedules a background save.
 * A write either goes straight to the dao or marks the user changed and raises a static flag that
 * the scheduled action picks up. Relation "1" marks a friend and "3" a stranger. Missing or stale
 * profiles are queued to UserLoader, which reports through LoadUserInfoCompleteListener.
 * loadHXFriends pulls the chat SDK's contact list and syncs the friend relations from it.
 */
package com.dorvonia.gcwds.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.db.UserDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.LoadUserComplete;
import com.dorvonia.gcwds.listener.LoadUserInfoCompleteListener;
import com.dorvonia.gcwds.logic.user.UserLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserLogic {
	private static final String TAG = "UserLogic";
	private static UserLogic instance;
	/**
	 * Static dirty flag set by deferred saveUser calls and read then reset by the save action,
	 * both under the userCache lock.
	 */
	private static boolean changed = false;
	
	/**
	 * One User object per id; callers receive and mutate these same objects.
	 */
	private ConcurrentHashMap<String, User> userCache = new ConcurrentHashMap<String, User>();
	private UserDao dao = new UserDao();
	private ScheduledExecutorService saveExecutor;

	private UserLogic(Context context) {
		// Runs before loading, so expired rows never enter the cache.
		dao.cleanExpiredUser();
		
		// 加载 db 缀存
		List<User> allUsers = dao.getUsers();
		Log.i(TAG, "get local db user count is " + allUsers.size());
		for (User user : allUsers) {
			userCache.put(user.id, user);
		}

		saveExecutor = Executors.newSingleThreadScheduledExecutor();
		// First run 10 s after construction, then every 300 s until dismiss shuts the executor
		// down.
		saveExecutor.scheduleAtFixedRate(getSaveUserAction(), 10, 300, TimeUnit.SECONDS);
	}

	private Runnable getSaveUserAction() {
		return new Runnable() {
			@Override
			public void run() {
				Console.d(TAG, "ScheduledExecutorService save users changed is " + changed);
				// Only users marked as changed are written, and only while the shared flag is set.
				// The flag is reset before the users are collected.
				boolean doSave;
				synchronized (userCache) {
					doSave = changed;
					changed = false;
				}
				if (doSave) {
					List<User> list = new ArrayList<User>();
					Iterator<Map.Entry<String, User>> iterator = userCache.entrySet()
							.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, User> entry = iterator.next();
						User u = entry.getValue();
						if (u.isChanged()) {
							list.add(u);
						}
					}
					Console.d(TAG, "ScheduledExecutorService start save users.");
					if (list.size() > 0) {
						dao.save(list);
					}
					Console.d(TAG, "ScheduledExecutorService users had saved.");
				}
			}
		};
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance using the application
	 * context.
	 */
	public static synchronized UserLogic getInstance() {
		if (instance == null) {
			instance = new UserLogic(DorvoniaApplication.getInstance());
		}

		return instance;
	}
	/**
	 * Writes every cached user, whatever its changed mark; any exception is logged and swallowed.
	 */
	public void saveAllUsers() {
		try {
			List<User> list = new ArrayList<User>();
			Iterator<Map.Entry<String, User>> iterator = userCache.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, User> entry = iterator.next();
				User u = entry.getValue();
				list.add(u);
			}
			if (list.size() > 0) {
				dao.save(list);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/**
	 * Stops the scheduler without a final save. The next getInstance builds a new instance and
	 * reloads from the database.
	 */
	public static synchronized void dismiss() {
		if (instance != null) {
			instance.saveExecutor.shutdown();
		}
		instance = null;
	}

	/**
	 * Passes check = true, so a missing or stale profile also queues a background load; the result
	 * may still be null.
	 */
	public User getUser(String id) {
		return getUser(id, true);
	}


	/**
	 * An unknown id gets a bare record placed in the cache first, so saveUser takes its merge
	 * branch. Returns true only when the relation actually changes to "1", and that change is
	 * written immediately.
	 */
	public boolean addFriend(String id) {
		User u = getUser(id, false);
		boolean change = false;
		if (u == null) {
			u = new User();
			u.id = id;
			getUsers().put(id, u);
		}
		if (!"1".equals(u.relation)) {
			u.relation = "1";
			change = true;
			saveUser(u);
		}
		return change;
	}

	public void addFriendList(List<String> friendList) {
		for (String id : friendList) {
			addFriend(id);
		}
	}

	/**
	 * Builds an id-to-flag map: every cached friend starts as false, then each listed id is set to
	 * true. Example: cached friends A and B with list B and C give A false, B true, C true. A is
	 * saved as "3", and B and C as "1". Each is saved as a fresh User carrying only id and
	 * relation, merged into any cached record. Profiles for the list are then loaded through
	 * checkUser.
	 */
	public void syncFriendList(List<String> friendList,
			LoadUserInfoCompleteListener callback) {
		HashMap<String, Boolean> ids = new HashMap<String, Boolean>();
		for (String id : getUsers().keySet()) {
			User u = getUsers().get(id);
			if (u.relation.equals("1")) {
				ids.put(u.id, false);
			}
		}
		for (String s : friendList) {
			ids.put(s, true);
		}
		for (String key : ids.keySet()) {
			boolean add = ids.get(key);
			User f = new User();
			f.id = key;
			if (add) {
				f.relation = "1";
			} else {
				f.relation = "3";
			}
			saveUser(f);
		}
		checkUser(friendList, callback);
	}

	public boolean removeFriend(String id) {
		// 并不做物理删除。而是修改relation为陌生人
		User user = getUser(id, false);
		boolean change = false;
		// Acts only on a current friend and writes through the dao directly, bypassing saveUser's
		// merge. Returns whether anything changed.
		if (user != null && "1".equals(user.relation)) {
			user.relation = "3";
			dao.save(user);
			change = true;
		}
		return change;
	}


	/**
	 * Returns the cached user or null at once. When check is set, a load is queued for a missing
	 * record, an empty nickname or an expired record. A null nickname does not match "" here,
	 * unlike in isValid.
	 */
	public User getUser(String userId, boolean check) {
		User user = userCache.get(userId);
		if (check && (user == null || "".equals(user.getNickname()) || user
				.isExpired())) {
			List<String> ids = new ArrayList<String>();
			ids.add(userId);
			UserLoader.addTask(ids, null);

		}
		return user;
	}

	public void loadUser(final String id, final LoadUserComplete callback) {

		User user = getUsers().get(id);

		// A valid cached user is returned synchronously. Otherwise the callback later gets
		// whatever the cache then holds, which after onNothing may still be null.
		if (isValid(user)) {
			callback.onSuccess(user);
		} else {
			List<String> list = new ArrayList<String>();
			list.add(id);

			UserLoader.addTask(list,
					new LoadUserInfoCompleteListener() {
						@Override
						public void onSuccess() {
							callback.onSuccess(userCache.get(id));
						}
						@Override
						public void onNothing() {
							callback.onSuccess(userCache.get(id));
						}
						@Override
						public void onError() {
							callback.onFail(id);
						}
					});
		}

	}

	public List<User> getFriendList() {
		return getFriendList(null);
	}

	/**
	 * The returned list holds only cached users with isPublic 0, relation "1" and a non-empty
	 * nickname, as they stand now. A load of every cached id is queued, and the listener hears
	 * from UserLoader when it finishes.
	 */
	public List<User> getFriendList(LoadUserInfoCompleteListener listener) {
		List<User> userList = new ArrayList<User>();
		List<String> ids = new ArrayList<String>();
		for (String id : getUsers().keySet()) {
			User u = getUsers().get(id);
			if (u.isPublic == 0 && u.relation
					.equals("1") && !TextUtils.isEmpty(u.getNickname())) {
				userList.add(u);
			}
			
			ids.add(u.id);
		}
		
		UserLoader.addTask(ids, listener);
		
		return userList;

	}

	public void saveUsers(List<User> list) {
		for (User user : list) {
			saveUser(user, false);
		}
		// Besides the periodic run, one extra save run is scheduled 1 s later so deferred marks
		// are written soon.
		saveExecutor.schedule(getSaveUserAction(), 1, TimeUnit.SECONDS);
	}

	public void saveUser(User user) {
		saveUser(user, true);
	}

	/**
	 * For an unknown id, the passed object itself is cached, and a relation of "0" becomes "3";
	 * its relation must be non-null. For a known id, the changes are merged into the cached
	 * object, and it is written or marked only when merge reports a change.
	 */
	public void saveUser(User user, boolean isImmediately) {
		User newUser = getUser(user.id, false);
		if (newUser == null) {
			newUser = user;
			if (newUser.relation.equals("0")) {
				newUser.relation = "3";
			}
			userCache.put(newUser.id, newUser);
			if (isImmediately) {
				dao.save(newUser);
			} else {
				// The per-user mark and the shared flag are set under the same lock the save
				// action uses to read and reset the flag.
				synchronized (userCache) {
					newUser.setChanged(true);
					changed = true;
				}
			}
		} else {
			if (newUser.merge(user)) {
				if (isImmediately) {
					dao.save(newUser);
				} else {
					synchronized (userCache) {
						newUser.setChanged(true);
						changed = true;
					}
				}
			}
		}
	}

	public void checkUser(List<String> users,
			LoadUserInfoCompleteListener listener) {
		// The listener must be non-null for an empty list, since onNothing is called directly.
		if (users.isEmpty()) {
			listener.onNothing();
		} else {
			UserLoader.addTask(users, listener);
		}
	}

	public boolean hasUser(String id) {
		return getUsers().containsKey(id);
	}

	public ConcurrentHashMap<String, User> getUsers() {
		return userCache;
	}
	
	// 陌生人列表
	public List<User> getStrangerList() {
		// Same filter as getFriendList but for relation "3", and no profile load is queued.
		List<User> strangerList = new ArrayList<User>();
		for (String id : getUsers().keySet()) {
			User u = getUsers().get(id);
			if (u.isPublic == 0 && u.relation
					.equals("3") && !TextUtils.isEmpty(u.getNickname())) {
				strangerList.add(u);
			}
		}
		return strangerList;

	}

	/**
	 * Sets relation "3" in memory only, without saving. It also deletes the chat conversation and
	 * stored invite messages for the id. The lookup may queue a profile load.
	 */
	public void deleteFriend(String id) {
		User user = getUser(id);
		if (user != null) {
			user.relation = "3";
			EMChatManager.getInstance().deleteConversation(id);
			InviteMessageDao.getInstance().delete(id);
		}
	}

	public synchronized void loadHXFriends(final LoadUserInfoCompleteListener listener) {
		if (!CurrentUser.isLoginHuanXin()) {
			listener.onError();
			return;
		}
		// GlobalStatus.checkFriends makes the contact fetch run once until it is cleared; while
		// set, the listener just gets onSuccess.
		if (!GlobalStatus.checkFriends) {
			int hxExecuteCount = 0;
			GlobalStatus.checkFriends = true;
			List<String> huanxinFriendList = null;
			// Each failure bumps the count. Failures 1 to 10 sleep 500 ms and retry, and the 11th
			// calls onError and clears the flag so a later call can try again.
			while (true) {
				try {
					huanxinFriendList = EMContactManager.getInstance()
							.getContactUserNames();
					Console.d(TAG, "get contacts user id is " + huanxinFriendList);
				} catch (Exception e1) {
					hxExecuteCount++;
					try {
						if (hxExecuteCount > 10) {
							listener.onError();
							GlobalStatus.checkFriends = false;
							return;
						} else {
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
					}
					continue;
				}
				break;
			}
			// The flag stays set after this call even if the sync reports an error.
			getInstance().syncFriendList(huanxinFriendList,
					new LoadUserInfoCompleteListener() {
						@Override
						public void onSuccess() {
							Log.d(TAG, "UserLogic.onSuccess");
							listener.onSuccess();
						}

						@Override
						public void onNothing() {
							Log.d(TAG, "UserLogic.onNothing");
							listener.onNothing();
						}

						@Override
						public void onError() {
							Log.d(TAG, "UserLogic.onError");
							listener.onError();
						}
					});
		} else {
			listener.onSuccess();
		}

	}

	/**
	 * Clears memory and the database; the static changed flag is left as it is.
	 */
	public void clearDatabase() {
		userCache.clear();
		dao.cleanAllUsers();
	}

	public boolean isValid(String id) {
		User user = userCache.get(id);
		// Valid means cached, a nickname that is neither null nor empty, and not expired.
		return user != null && !TextUtils.isEmpty(user.getNickname()) && !user
				.isExpired();
	}

	public boolean isValid(User user) {
		if (user == null) {
			return false;
		} else {
			// Judged from the cached record with this id, not from the fields of the object passed
			// in.
			return isValid(user.id);
		}
	}
}
