/*
 * Keeps an in-memory cache of users keyed by id, filled from the local database at first use, and
 * decides when each user is written back. saveUser merges a user into the cache and either saves
 * it at once or marks it changed for a scheduled writer that runs ten seconds after start and then
 * every five minutes. A lookup that finds a missing, nameless or expired user queues its id with
 * UserLoader. Friend lists from the chat contacts service are synced into the relation field of
 * cached users.
 */
package com.dorvonia.gcwds.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.db.UserDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.listener.LoadUserListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserManager {

	private static final String TAG = "UserManager";

	private static UserManager instance;

	private ConcurrentHashMap<String, User> userCache = new ConcurrentHashMap<String, User>();
	private UserDao dao;

	/**
	 * Set whenever a user is marked changed for later saving and cleared by the scheduled writer,
	 * both inside a lock on userCache.
	 */
	private static boolean changed = false;
	private ScheduledExecutorService saveExecutor;

	/**
	 * Expired rows are removed before the remaining users are loaded into the cache.
	 */
	private UserManager(Context context) {
		this.dao = new UserDao();
		this.dao.clearExpiredUsers();
		List<User> users = this.dao.getUsers();
		Log.i("UserManager", "get local db user count is " + users.size());
		Iterator<User> iterator = users.iterator();

		while (iterator.hasNext()) {
			User user = iterator.next();
			this.userCache.put(user.id, user);
		}

		this.saveExecutor = Executors.newSingleThreadScheduledExecutor();
		this.saveExecutor.scheduleAtFixedRate(this.getSaveUserAction(),
				(long) 10, (long) 300, TimeUnit.SECONDS);
	}

	private Runnable getSaveUserAction() {
		return new Runnable() {
			public void run() {
				Console.d("UserManager",
						"ScheduledExecutorService save users changed is "
								+ changed);
				if (changed) {
					synchronized (userCache) {
						// Cleared before scanning, so a user marked changed during the scan raises
						// the flag again for the next run.
						changed = false;
					}
					List<User> list = new ArrayList<User>();
					Iterator<Map.Entry<String, User>> iterator = userCache.entrySet().iterator();

					while (iterator.hasNext()) {
						Map.Entry<String, User> entry = iterator.next();
						User user = entry.getValue();
						if (user.isChanged()) {
							list.add(user);
						}
					}

					Console.d("UserManager",
							"ScheduledExecutorService start save users.");
					if (list.size() > 0) {
						dao.save(list);
					}

					Console.d("UserManager",
							"ScheduledExecutorService users had saved.");
				}
			}
		};
	}

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager(BaseApplication.getInstance());
		}
		return instance;
	}

	/**
	 * Writes every cached user, marked changed or not, and leaves the changed flag as it is.
	 */
	public void saveAllUsers() {
		try {
			List<User> list = new ArrayList<User>();
			Iterator<Map.Entry<String, User>> iterator = this.userCache.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, User> entry = iterator.next();
				User user = entry.getValue();
				list.add(user);
			}

			if (list.size() > 0) {
				this.dao.save(list);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/**
	 * Stops the scheduled writer without a final save; the next getInstance builds a new cache
	 * from the database.
	 */
	public static void dismiss() {
		if (instance != null) {
			instance.saveExecutor.shutdown();
		}
		instance = null;
	}

	public User getUser(String id) {
		return getUser(id, true);
	}

	/**
	 * Returns true only when the relation actually moves to "1"; a user not yet cached is first
	 * added with just its id.
	 */
	public boolean addFriend(String id) {
		boolean changed = false;
		User user = getUser(id, false);

		if (user == null) {
			user = new User();
			user.id = id;
			userCache.put(id, user);
		}

		if (!"1".equals(user.relation)) {
			user.relation = "1";
			changed = true;
			saveUser(user);
		}

		return changed;
	}

	public void addFriendList(List<String> ids) {
		for (String id : ids) {
			addFriend(id);
		}
	}

	public void syncFriendList(List<String> ids,
			LoadUserInformationListener callback) {
		// Every cached user with relation "1" starts as false, and every given id is set to true.
		// For cached "1" users A and B and ids B and C, A is saved with "3" and B and C with "1".
		// Each is saved as a fresh User carrying only id and relation, which saveUser merges into
		// the cached entry.
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();

		for (String key : userCache.keySet()) {
			User user = userCache.get(key);
			if (user.relation.equals("1")) {
				map.put(user.id, false);
			}
		}

		for (String id : ids) {
			map.put(id, true);
		}

		for (String id : map.keySet()) {
			boolean isFriend = map.get(id);
			User user = new User();
			user.id = id;

			if (isFriend) {
				user.relation = "1";
			} else {
				user.relation = "3";
			}

			saveUser(user);
		}

		// The listener hears when UserLoader finishes with the given ids, or gets onNothing at
		// once when the list is empty.
		checkUser(ids, callback);
	}

	public boolean removeFriend(String id) {
		boolean changed = false;
		User user = getUser(id, false);
		if (user != null && "1".equals(user.relation)) {
			user.relation = "3";
			// Unlike addFriend, this writes straight to the database without going through
			// saveUser's merge.
			dao.save(user);
			changed = true;
		}
		return changed;
	}

	public User getUser(String userId, boolean obtain) {
		User user = userCache.get(userId);
		// Queues a load when the user is missing, has no nickname or is expired, but returns the
		// cached value, possibly null, without waiting.
		if (obtain && (user == null || TextUtils.isEmpty(user.getNickname()) || user
						.isExpired())) {
			List<String> idList = new ArrayList<String>();
			idList.add(userId);
			UserLoader.addTask(idList, null);
		}
		return user;
	}

	public void loadUser(final String id, final LoadUserListener callback) {
		User user = this.userCache.get(id);
		if (this.isValid(user)) {
			callback.onSuccess(user);
		} else {
			List<String> idList = new ArrayList<String>();
			idList.add(id);
			// Both onSuccess and onNothing hand back whatever is cached for the id afterwards,
			// which can be null.
			UserLoader.addTask(idList, new LoadUserInformationListener() {
				public void onSuccess() {
					callback.onSuccess(userCache.get(id));
				}

				public void onNothing() {
					callback.onSuccess(userCache.get(id));
				}

				public void onError() {
					callback.onFail(id);
				}
			});
		}
	}

	public List<User> getFriendList() {
		return this.getFriendList((LoadUserInformationListener) null);
	}

	/**
	 * Returns the cached friends that have a nickname right away, while queueing every cached id,
	 * friend or not, for a refresh; the listener hears about that load, not about the returned
	 * list.
	 */
	public List<User> getFriendList(LoadUserInformationListener completeListener) {
		List<User> userList = new ArrayList<User>();
		List<String> ids_to_be_download = new ArrayList<String>();
		for (String id : this.userCache.keySet()) {
			User user = this.userCache.get(id);
			if (user.isPublic == 0
					&& user.relation.equals("1")
					&& !TextUtils.isEmpty(user.getNickname())) {
				userList.add(user);
			}

			ids_to_be_download.add(user.id);
		}

		UserLoader.addTask(ids_to_be_download, completeListener);
		return userList;
	}

	public void saveUsers(List<User> userList) {
		for (User user : userList) {
			saveUser(user, false);
		}
		// Users are only marked changed here, and a one-off writer run is scheduled one second
		// later.
		this.saveExecutor.schedule(this.getSaveUserAction(), 1L,
				TimeUnit.SECONDS);
	}

	public void saveUser(User user) {
		this.saveUser(user, true);
	}

	public void saveUser(User user, boolean force) {
		User oldUser = this.getUser(user.id, false);
		// A user not yet cached is stored as given, with relation "0" turned into "3"; a cached
		// one is only saved when merge reports a change.
		if (oldUser == null) {
			oldUser = user;

			if (oldUser.relation.equals("0")) {
				oldUser.relation = "3";
			}

			userCache.put(oldUser.id, oldUser);
			if (force) {
				dao.save(oldUser);
			} else {
				synchronized (userCache) {
					oldUser.setChanged(true);
					changed = true;
				}
			}

		} else if (oldUser.merge(user)) {
			if (force) {
				dao.save(oldUser);
			} else {
				synchronized (userCache) {
					oldUser.setChanged(true);
					changed = true;
				}
			}
		}

	}

	public void checkUser(List<String> ids,
			LoadUserInformationListener completeListener) {
		// An empty list reports onNothing directly, so the listener must not be null in that case.
		if (ids.isEmpty()) {
			completeListener.onNothing();
		} else {
			UserLoader.addTask(ids, completeListener);
		}
	}

	public boolean hasUser(String id) {
		return this.userCache.containsKey(id);
	}

	public ConcurrentHashMap<String, User> getUsers() {
		return userCache;
	}

	public List<User> getStrangerList() {
		List<User> userList = new ArrayList<User>();
		for (String id : userCache.keySet()) {
			User user = userCache.get(id);
			if (user.isPublic == 0
					&& user.relation.equals("3")
					&& !TextUtils.isEmpty(user.getNickname())) {
				userList.add(user);
			}
		}

		return userList;
	}

	public void deleteFriend(String id) {
		// Uses the loading lookup, so a user missing from the cache is queued for loading but
		// nothing else changes.
		User user = this.getUser(id);
		if (user != null) {
			user.relation = "3";
			dao.save(user);
			EMChatManager.getInstance().deleteConversation(id);
			InviteMessageDao.getInstance().delete(id);
		}

	}

	public synchronized void loadHXFriends(
			final LoadUserInformationListener listener) {
		if (!CurrentUser.isLoginHuanXin()) {
			listener.onError();
		} else {
			// The global flag lets only the first call fetch contacts; later calls report success
			// at once, and the flag is reset only when fetching gives up.
			if (!GlobalStatus.checkFriends) {
				GlobalStatus.checkFriends = true;
				int errorCount = 0;

				while (true) {
					List<String> contacts;
					try {
						contacts = EMContactManager.getInstance()
								.getContactUserNames();
						Console.d(TAG, "get HX contacts user id is "
								+ contacts);
					} catch (Exception e) {

						// Failures one to ten each wait 500 ms and try again; the eleventh reports
						// an error and ends the loop.
						++errorCount;

						try {
							// give up after repeated failures, otherwise wait and retry
							if (errorCount > 10) {
								listener.onError();
								GlobalStatus.checkFriends = false;
								break;
							}

							Thread.sleep(500L);
							continue;
						} catch (InterruptedException e1) {
						}

						continue;
					}

					getInstance().syncFriendList(contacts,
							new LoadUserInformationListener() {
								public void onSuccess() {
									Log.d("UserManager", "UserLogic.onSuccess");
									listener.onSuccess();
								}

								public void onNothing() {
									Log.d("UserManager",
											"UserLogic.onNothing");
									listener.onNothing();
								}

								public void onError() {
									Log.d("UserManager", "UserLogic.onError");
									listener.onError();
								}
							});
					// From here the listener is called by the sync, through UserLoader or at once
					// when the contact list is empty.
					break;
				}
			} else {
				listener.onSuccess();
			}

		}
	}

	public void clearDatabase() {
		this.userCache.clear();
		this.dao.clearAllUsers();
	}

	public boolean isValid(String userId) {
		User user = userCache.get(userId);
		return user != null && !TextUtils.isEmpty(user.getNickname())
				&& !user.isExpired();
	}

	public boolean isValid(User user) {
		// Looks the user up again by id, so the cached entry decides the result, not the object
		// passed in.
		return user == null ? false : this.isValid(user.id);
	}
}
