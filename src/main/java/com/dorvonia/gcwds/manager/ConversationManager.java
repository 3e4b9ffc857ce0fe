/*
 * Builds the visible conversation list and the unread count from all chat-SDK conversations. It
 * keeps only conversations whose group or user is already cached locally, and starts background
 * loads for those that are not. getAvailableConversations pairs each kept conversation with its
 * last message time and sorts pinned ones first, then newest first. getUnreadMessageCount applies
 * the same filtering and sums unread messages, leaving out public accounts. requestMessage makes a
 * server request only until one succeeds, which is remembered in shared preferences, with a flag
 * against overlapping sends.
 */
package com.dorvonia.gcwds.manager;

import android.util.Pair;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.protocol.message.CsUserMsg;
import com.dorvonia.protocol.message.ScUserMsg;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationManager {

	public static final String TAG = "ConversationManager";

	/**
	 * Created eagerly when the class loads, so getInstance only returns it.
	 */
	private static ConversationManager instance = new ConversationManager();

	public static synchronized ConversationManager getInstance()

	{
		return instance;
	}

	public static final String KEY_REQUEST_PUBLIC_NUMBER = "key_request_public_number";

	/**
	 * 初始化数据，获取公众号数据
	 */
	public void requestMessage() {
		// While a request is in flight, further calls return at once. The flag is cleared only in
		// the callback's onFinish.
		if (sending) {
			return;
		}

		// Once a successful reply has been stored, no request is made again.
		boolean request = SharedPreferencesHelper.getBoolean(KEY_REQUEST_PUBLIC_NUMBER, false);

		if (!request) {
			sending = true;
			CsUserMsg userMessage = new CsUserMsg();
			userMessage.setUserId(CurrentUser.getId());
			userMessage.setSid(CurrentUser.getSessionId());

			UserService.msg(userMessage, new ServiceCallback<ScUserMsg>() {
				public void onSuccess(final ScUserMsg userMsg) {
					// Only success == 1 sets the preference, so after any other reply a later call
					// sends the request again.
					if (userMsg.success == 1) {

						SharedPreferencesHelper.setBoolean(KEY_REQUEST_PUBLIC_NUMBER, true);
					}
				}

				public void onFinish() {
					super.onFinish();
					sending = false;
				}
			});
		}
	}

	/** 标记是否正在请求，避免重复发送 */
	private boolean sending = false;

	/**
	 * Group pin state comes from GroupCache and chat pin state from the cached user. An uncached
	 * user counts as not pinned.
	 */
	public boolean isTop(EMConversation conversation) {

		String userId = conversation.getUserName();
		boolean isTop = false;
		if (conversation.isGroup()) {
			GroupCache manager = GroupCache.getInstance();
			isTop = manager.isTop(userId);

		} else {

			UserManager manager = UserManager.getInstance();
			User appUser = manager.getUser(userId);
			isTop = appUser == null ? false : appUser.isTop();
		}

		return isTop;
	}

	/**
	 * Orders newest first: it returns 1 when obj2 is later. For example, with obj1 time 5 and obj2
	 * time 9 it returns 1, so the conversation at 9 sorts before the one at 5.
	 */
	public int isLast(Pair<Long, EMConversation> obj1, Pair<Long, EMConversation> obj2) {
		return obj2.first.longValue() == obj1.first.longValue() ? 0 : obj2.first > obj1.first ? 1 : -1;
	}

	/**
	 * Same ordering, read from each conversation's last message, which must be non-null.
	 */
	public int isLast(EMConversation obj1, EMConversation obj2) {
		long time1 = obj1.getLastMessage().getMsgTime();

		long time2 = obj2.getLastMessage().getMsgTime();

		return time1 == time2 ? 0 : time2 > time1 ? 1 : -1;
	}

	public EMGroup getGroup(String name) {
		GroupManager manager = GroupManager.getInstance();
		return manager.getGroup(name);
	}

	public int getUnreadMessageCount() {

		int count = 0;
		List<String> unknowUsers = new ArrayList<String>();
		List<String> unknowGroups = new ArrayList<String>();
		try {

			// 获取所有会话，包括陌生人
			Collection<EMConversation> conversationCollection = EMChatManager.getInstance().getAllConversations().values();

			// 过滤掉messages seize为0的conversation
			for (EMConversation conversation : conversationCollection) {
				String name = conversation.getUserName();
				Console.d(TAG, "name is " + name);
				EMConversationType type = conversation.getType();
				Console.d(TAG, "EMConversationType is " + type);

				// 为了过滤陌生人，这个check个count
				if (conversation.getAllMsgCount() == 0) {
					continue;
				}

				// An uncached group adds nothing to the count yet. It is loaded in the background,
				// so a later call can return a higher count.
				if (EMConversationType.GroupChat == type) {
					EMGroup group = getGroup(name);
					// 检查群组是否缓存
					if (group == null) {

						unknowGroups.add(name);

					} else {

						count += conversation.getUnreadMsgCount();

					}

				} else if (EMConversationType.Chat == type) {
					UserManager manager = UserManager.getInstance();
					User appUser = manager.getUser(name);
					// 检查用户是否缓存
					if (appUser == null) {
						unknowUsers.add(name);
					} else if (!appUser.isPublicNumber()) {

						// Public accounts never add to the count. An expired user is still counted
						// and is also queued for a refresh.
						count += conversation.getUnreadMsgCount();

						// 如果有过期用户，需要更新
						if (appUser.isExpired()) {
							unknowUsers.add(name);
						}

					}

				}

			}

			if (unknowUsers.size() > 0) {

				loadUsers(unknowUsers);

			}

			if (unknowGroups.size() > 0) {

				loadGroups(unknowGroups);

			}

		} catch (Exception e) {
			Console.printStackTrace(e);
		}

		return count;
	}

	public List<EMConversation> getAvailableConversations() {

		List<String> unknowUsers = new ArrayList<String>();
		List<String> unknowGroups = new ArrayList<String>();
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// 获取所有会话，包括陌生人
		List<EMConversation> list = new ArrayList<EMConversation>();

		Collection<EMConversation> conversationCollection = EMChatManager.getInstance().getAllConversations().values();
		list.addAll(conversationCollection);

		for (EMConversation conversation : list) {
			String name = conversation.getUserName();
			Console.d(TAG, "name is " + name);
			EMConversationType type = conversation.getType();
			Console.d(TAG, "EMConversationType is " + type);
			// 为了过滤陌生人，这个check个count
			if (conversation.getAllMsgCount() == 0 && (EMConversationType.GroupChat == type || EMConversationType.Chat == type)) {
				continue;
			}

			if (EMConversationType.GroupChat == type) {
				EMGroup group = getGroup(name);
				Console.d(TAG, "EMGroup is " + group);
				// 检查群组是否缓存
				if (group == null) {

					unknowGroups.add(name);

				} else {

					// Safe to read the last message here only because conversations with zero
					// messages were skipped above.
					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
				}

			} else if (EMConversationType.Chat == type) {
				UserManager manager = UserManager.getInstance();
				User appUser = manager.getUser(name);
				// 检查用户是否缓存
				if (appUser == null) {
					unknowUsers.add(name);
				} else {

					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
					// An expired user's conversation is still shown with its cached data while a
					// refresh runs in the background.
					if (appUser.isExpired()) {
						unknowUsers.add(name);
					}

				}

			}
		}

		if (unknowUsers.size() > 0) {

			loadUsers(unknowUsers);

		}

		if (unknowGroups.size() > 0) {

			loadGroups(unknowGroups);
		}
		sortConversationByTime(sortList);
		// Clears the local copy only, not the SDK's conversations, before rebuilding the list in
		// sorted order.
		list.clear();
		list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> object : sortList) {

			list.add(object.second);

		}
		return list;
	}

	/**
	 * Runs on ThreadExecutor and returns at once. Loaded groups reach the cache for later calls,
	 * while these callbacks only log.
	 */
	public void loadGroups(final List<String> groups) {

		if (groups == null || groups.isEmpty()) {
			return;
		}

		ThreadExecutor.execute(new Runnable() {
			public void run() {
				GroupManager manager = GroupManager.getInstance();
				manager.loadGroups(groups, new CompleteListener() {

					public void onSuccess() {
						Console.d(TAG, "loadGroups refresh");

					}

					public void onFail(String msg) {

					}
				});

			}
		});

	}

	/**
	 * Runs on ThreadExecutor. checkUser fills the user cache for later calls, and none of the
	 * listener branches refresh anything here.
	 */
	public void loadUsers(final List<String> users) {

		if (users == null || users.isEmpty()) {
			return;
		}

		ThreadExecutor.execute(new Runnable() {
			public void run() {
				UserManager manager = UserManager.getInstance();
				manager.checkUser(users, new LoadUserInformationListener() {

					public void onSuccess() {

						Console.d(TAG, "loadUsers refresh");
					}

					public void onNothing() {

					}

					public void onError() {

					}

				});

			}
		});

	}

	/**
	 * 要对会话进行排序，置顶的会话在前，其余按最后消息时间排列
	 * 
	 * @param conversationList
	 */
	public void sortConversationByTime(List<Pair<Long, EMConversation>> conversationList) {
		// Pinned conversations come before unpinned ones, and within each side the later last
		// message comes first. isTop runs a cache lookup on each comparison.
		Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
			public int compare(Pair<Long, EMConversation> constact1, Pair<Long, EMConversation> constact2) {
				boolean isTop1 = ConversationManager.this.isTop(constact1.second);

				boolean isTop2 = ConversationManager.this.isTop(constact2.second);

				if (isTop1 && isTop2)

				{
					return ConversationManager.this.isLast(constact1, constact2);

				} else if (isTop1 && !isTop2)

				{
					return -1;

				} else if (!isTop1 && isTop2)

				{
					return 1;

				} else

				{
					return ConversationManager.this.isLast(constact1, constact2);
				}

			}

		});

	}

}
