/*
 * Builds the list of chat targets (friends, strangers, groups) a user can pick from, drawn from
 * recent conversations, from the contact and group lists, or from both. The constructor fills a
 * map keyed by user or group id; when friend relations still need checking it reloads after
 * UserManager finishes and only then calls onReady. Each SelectItem's type ORs a source bit with a
 * kind bit, so an item found in both sources keeps both, e.g. a friend seen in both gives 16|32|1
 * = 49. query filters the map by a key, optionally adds one letter-header item per index letter,
 * then sorts by letter or by last-message time.
 */
package com.dorvonia.gcwds.adapter.select;

import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.PinYinUtil;
import com.dorvonia.gcwds.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对联系人信息进行封装, 增加图标信息
 *
 */
public class SelectFactory {
	public static final String TAG = "SelectFactory";
	
	// 每位表示一种信息来源
	public static final int SOURCE_FROM_CONVERSATION = 1 << 4;
	public static final int SOURCE_FROM_CONTACT = 1 << 5;
	
	// 低三位分别表示好友、群组、陌生人, 
	// 第4位表示字母索引项
	
	public static final int TYPE_FRIEND = 1;
	public static final int TYPE_GROUP = 1 << 1;
	public static final int TYPE_STRANGER = 1 << 2;
	
	public static final int TYPE_HEADER = 1 << 3;
	
	/**
	 * When true, query inserts letter headers and sorts alphabetically; otherwise it sorts newest
	 * conversation first.
	 */
	private boolean addingHeader;
	
	/**
	 * One item per id, so a contact that also has a conversation is merged rather than listed
	 * twice.
	 */
	private HashMap<String, SelectItem> map = new HashMap<String, SelectItem>();

	/**
	 * 
	 * @param source
	 * 		FROM_CONVERSATION: 从最近聊天取默认数据, FROM_CONTACTl: 从全部联系人中取
	 * @param type
	 * 		取何种聊天对象: FRIEND: 好友, GROUP: 群组, STRANGER: 陌生人
	 * 
	 */
	public SelectFactory(final int type, final int source, boolean adding,
			final CompleteListener onReady) {
		addingHeader = adding;
		// When friends are already checked, the list is built once and onReady is called before
		// the constructor returns.
		if (GlobalStatus.checkFriends) {
			loadAll(source, type);
			if (onReady != null) {
				onReady.onSuccess();
			}
		} else {
			loadAll(source, type);
			/** 好友关系需要重新检测, 在更新好友的操作完成后, 调用loadAll()用以更新选择列表 */
			UserManager.getInstance().loadHXFriends(new LoadUserInformationListener() {
				
				@Override
				public void onSuccess() {
					// Cleared first so entries from the first load that no longer pass the filter
					// disappear.
					map.clear();
					loadAll(source, type);
					if (onReady != null) {
						onReady.onSuccess();
					}
				}
				
				@Override
				public void onNothing() {
					if (onReady != null) {
						onReady.onSuccess();
					}
				}
				
				@Override
				public void onError() {
					if (onReady != null) {
						onReady.onFail("");
					}
				}
			});
		}
	}
	
	private void loadAll(int source, int type) {
		// Conversations load before contacts, so a contact merged into an existing item keeps its
		// updateTime while name and thumbUrl are overwritten with contact data.
		if (isConversation(source)) {
			loadConversation(new SelectFilter(type));
		}
		
		if (isContact(source)) {
			loadContact(new SelectFilter(type));
		}
	}
	
	private void loadContact(SelectFilter selectFilter) {
		if (isGroup(selectFilter.getType())) {
			List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
			// Groups are not passed through the filter; the isGroup check above is the only test.
			for (EMGroup g : groups) {
				build(g);
			}
		}
		
		if (isFriend(selectFilter.getType()) || isStranger(selectFilter.getType())) {
		    ConcurrentHashMap<String, User> users = UserManager.getInstance().getUsers();
		    Collection<User> cs = users.values();
		    for (User user : cs) {
		        if (selectFilter.allow(user)){
		            build(user);
		        }
		    }
		}
	}
	
	private void build(User user) {
		SelectItem item;
		String id = user.getId();
		if (map.containsKey(id)) {
			item = map.get(id);
		} else {
			item = new SelectItem();
		}
		item.id = id;
		
		item.masterId = user.getMasterId();
		
		item.type |= SOURCE_FROM_CONTACT;
		item.header = user.getHeaderChar();
		
		item.name = user.getDisplayName();
		item.thumbUrl = user.getThumbUrl();
		// Relation "1" marks a friend and any other value a stranger; the filter lets only "1" or
		// "3" through.
		item.type |= (user.getRelation().equals("1")? TYPE_FRIEND : TYPE_STRANGER);
		map.put(id, item);
	}
	
	private void build(EMGroup group) {
		SelectItem item;
		String id = group.getGroupId();
		if (map.containsKey(id)) {
			item = map.get(id);
		} else {
			item = new SelectItem();
		}		item.id = id;
		item.type |= SOURCE_FROM_CONTACT;
		// sort by group name
		String pinYin = PinYinUtil.getPinyin(group.getGroupName());
		// An empty pinyin gives 0, and any first char outside uppercase A–Z becomes '#', so
		// digits, lowercase and symbols all share the '#' section.
		item.header = TextUtils.isEmpty(pinYin) ? 0 : pinYin.charAt(0);
		
		if (item.header == 0) {
			item.header = '#';
		}
		if (item.header > 'Z' || item.header < 'A') {
			item.header = '#';
		}
		
		item.name = group.getGroupName();
		
		item.resId = R.drawable.ic_group_tag;
		item.type |= TYPE_GROUP;
		map.put(id, item);
	}
	
	/**
	 * 取最近聊天中的联系人或群组信息
	 * @param selectFilter
	 */
	private void loadConversation(SelectFilter selectFilter) {
		Hashtable<String, EMConversation> convs = EMChatManager.getInstance()
				.getAllConversations();
		Collection<EMConversation> cs = convs
				.values();
		// Each conversation is built in its own try so one that throws is logged and the rest
		// still load.
		for (EMConversation c : cs) {
			if (selectFilter.allow(c)){
				try {
					build(c);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
		}
	}

	private void build(EMConversation conversation) throws Exception {
		SelectItem item;
		String id = conversation.getUserName();
		if (map.containsKey(id)) {
			item = map.get(id);
		} else {
			item = new SelectItem();
		}
		item.id = id;
		
		item.updateTime = conversation.getLastMessage().getMsgTime();
		
		item.type |= SOURCE_FROM_CONVERSATION;
		if (Utils.isGroupId(id)) {
			EMGroup group = EMGroupManager.getInstance().getGroup(id);
			// A group id with no local group returns before the map is updated.
			if (null == group) {
				return;
			}
			item.name = group.getGroupName();
			item.resId = R.drawable.ic_group_tag;
			item.type |= TYPE_GROUP;
		} else {
			User user = UserManager.getInstance().getUser(id, false);
			item.name = user.getDisplayName();
			item.thumbUrl = user.getThumbUrl();
			item.type |= (user.getRelation().equals("1")? TYPE_FRIEND : TYPE_STRANGER);
		}
		map.put(id, item);
	}
	
	public static boolean isConversation(int source) {
		return (source & SOURCE_FROM_CONVERSATION) == SOURCE_FROM_CONVERSATION;
	}
	
	private boolean isContact(int source) {
		return (source & SOURCE_FROM_CONTACT) == SOURCE_FROM_CONTACT;
	}
	
	public static boolean isGroup(int type) {
		return (type & TYPE_GROUP) == TYPE_GROUP;
	}
	
	public static boolean isFriend(int type) {
		return (type & TYPE_FRIEND) == TYPE_FRIEND;
	}
	
	public static boolean isStranger(int type) {
		return (type & TYPE_STRANGER) == TYPE_STRANGER;
	}
	
	public static boolean isHeader(int type) {
		return (type & TYPE_HEADER) == TYPE_HEADER;
	}
	
	class SelectFilter {
		private int type;

		public SelectFilter(int type) {
			this.type = type;
		}
		
		public int getType() {
			return type;
		}

		/**
		 * 是否允许该选项
		 * 
		 * @param user
		 * @return
		 */
		public boolean allow(User user) {
		    boolean ret = false;

		    if (null != user && !TextUtils.isEmpty(user.getDisplayName())) {
		        // 如果是公众号，不允许
		        if (user.isPublicNumber()) {
		            ret = false;
		        } else {
		            // Friends need relation "1" and strangers "3"; a type asking for both accepts
		            // either, e.g. type 5 accepts both.
		            ret = (isFriend(type) && user.getRelation().equals("1")) 
		                    || (isStranger(type) && user.getRelation().equals("3"));
		        }
		    }

		    return ret;
		}

		public boolean allow(EMGroup group) {
			return isGroup(type);
		}

		public boolean allow(EMConversation conversation) {
			boolean ret = false;
			String id;
			if (conversation.isGroup()) {
				ret = isGroup(type);
			} else {
				id = conversation.getUserName();
				// Single chats are judged by the user record, so a user with no display name or a
				// public account is dropped here too.
				ret = allow(UserManager.getInstance().getUser(id, false));
			}
			return ret;
		}
		
	}
	
	/**
	 * 返回过滤后并抬头后的数据, 如果不需要抬头, addingHeader==false, 仅返回过滤后的数据
	 * @param key
	 * @return
	 */
	public List<SelectItem> query(String key) {
		ArrayList<SelectItem> result = new ArrayList<SelectItem>();
		// An empty or null key returns every item; otherwise matching is a case-sensitive
		// substring test on name or masterId.
		if (TextUtils.isEmpty(key)) {
			result.addAll(map.values());
		} else {
			try {
				Set<Map.Entry<String, SelectItem>> items = map.entrySet();
				for (Map.Entry<String, SelectItem> item : items) {
					SelectItem selectItem = item.getValue();
					if (null != selectItem) {
						String displayName = selectItem.name;
						String masterId = selectItem.masterId;
						if ((displayName != null && displayName.contains(key))
							|| (masterId != null && masterId.contains(key))) {
							result.add(item.getValue());
						}
					}
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
		decorate(result);
		return result;
	}
	
	private void decorate(ArrayList<SelectItem> result) {
		if (addingHeader) {
			addHeader(result);
		}
		sort(result, addingHeader);
	}
	
	/**
	 * 
	 * @param result
	 * @param addingHeader
	 * 		排序优先级,为true时首先按拼首字母排序, 否则按最后一次使用日期排序
	 */
	private void sort(ArrayList<SelectItem> result, final boolean addingHeader) {
		Collections.sort(result, new Comparator<SelectItem>() {
			@Override
			public int compare(SelectItem lhs, SelectItem rhs) {
				int retVal = 1;
				// In letter mode items with the same header compare by name; header items use the
				// letter itself as name, so within a section they sort by String.compareTo against
				// member names.
				if (addingHeader) {
					if (lhs.header == rhs.header) {
						retVal = lhs.name.compareTo(rhs.name);
					} else {
					   // '#' is pushed after every letter; otherwise headers compare by char
					   // value, e.g. 'B' before 'C'.
					   if('#' == lhs.header){
                            retVal = 1;
                        }else if('#' == rhs.header){
                            retVal = -1;
                        }else{
                            retVal = lhs.header > rhs.header ? 1 : -1;
                        }
					}
				} else {
					if (lhs.updateTime == rhs.updateTime) {
						retVal = 0;
					} else {
						// Larger timestamps come first, so items never seen in a conversation
						// (updateTime 0) sink to the end.
						retVal = lhs.updateTime > rhs.updateTime ? -1 : 1;
					}
				}
				return retVal;
			}
		});
	}
	
	private void addHeader(ArrayList<SelectItem> result) {
		HashSet<String> loadedLetters = new HashSet<String>();
		for (SelectItem item : result) {
			// Items with no header yet, such as groups seen only in a conversation, get one here
			// from the pinyin of their name.
			if (item.header == 0) {
				String pinYin = PinYinUtil.getPinyin(item.name);
				item.header = TextUtils.isEmpty(pinYin) ? 0 : pinYin.charAt(0);
				if (item.header > 'Z' || item.header < 'A') {
					item.header = '#';
				}
			}
			loadedLetters.add(item.header + "");
		}
		
		// One header item is added per distinct letter, in set order; the sort that follows places
		// each before its section. These header items are not stored in the map, so every query
		// makes new ones.
		for (String l : loadedLetters) {
			SelectItem header = new SelectItem();
			header.name = l;
			header.header = l.charAt(0);
			header.type = SelectFactory.TYPE_HEADER;
			result.add(header);
		}
	}
	
}
