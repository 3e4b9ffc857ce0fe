/*
 * Sorts the phone's address-book numbers into three shared groups: contacts to add, contacts to
 * invite, and friends. getContactList reads unique numbers from the contacts provider.
 * splitRequest sends them in batches to UsersService. Each reply tags matching contacts with their
 * MobileUser, and add then places every contact by tag and local relation. A stored timestamp
 * limits how often the list is offered, to once every twelve hours.
 */
package com.dorvonia.gcwds.logic;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorvonia.gcwds.adapter.FriendExpandableAdapter.AndroidContact;
import com.dorvonia.gcwds.adapter.FriendExpandableAdapter.ExpandableGroup;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.util.SharedPreferencesUtil;
import com.dorvonia.protocol.message.CsUsersMobile;
import com.dorvonia.protocol.message.MobileUser;
import com.dorvonia.protocol.message.ScUsersMobile;
import com.dorvonia.protocol.service.UsersService;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {
	public static final String TAG = "ContactHelper";

	/**
	 * Single shared instance, created lazily by getIntance and dropped by dismiss.
	 */
	private static ContactHelper instance;

	// 添加分组
	private ExpandableGroup<AndroidContact> addGroup;
	// 邀请
	private ExpandableGroup<AndroidContact> inviteGroup;

	// 好友
	private ExpandableGroup<AndroidContact> friendGroup;

	// 常量
	// 统一显示时间
	public static final String SHARED_KEY_LAST_LOGIN_TIME = "last_login_time";

	private Context context;

	private ContactHelper(Context context) {
		addGroup = new ExpandableGroup<AndroidContact>();
		inviteGroup = new ExpandableGroup<AndroidContact>();
		friendGroup = new ExpandableGroup<AndroidContact>();
		this.context = context;
	}

	/**
	 * Keeps the context from the first call only; later callers' contexts are ignored until
	 * dismiss clears the instance.
	 */
	public synchronized static ContactHelper getIntance(Context context) {
		if (instance == null) {
			instance = new ContactHelper(context);
		}
		return instance;
	}

	public ExpandableGroup<AndroidContact> getAddGroup() {
		return addGroup;
	}

	public void setAddGroup(ExpandableGroup<AndroidContact> addGroup) {
		this.addGroup = addGroup;
	}

	public ExpandableGroup<AndroidContact> getInviteGroup() {
		return inviteGroup;
	}

	public void setInviteGroup(ExpandableGroup<AndroidContact> inviteGroup) {
		this.inviteGroup = inviteGroup;
	}

	public ExpandableGroup<AndroidContact> getFriendGroup() {
		return friendGroup;
	}

	public void setFriendGroup(ExpandableGroup<AndroidContact> friendGroup) {
		this.friendGroup = friendGroup;
	}

	/**
	 * Returns an empty list if the query throws before any row is read; rows already read before
	 * an exception are kept.
	 */
	public ArrayList<AndroidContact> getContactList() {
		ArrayList<AndroidContact> contactList = new ArrayList<AndroidContact>();
		ArrayList<String> numberList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Phone.CONTENT_URI, null,
					null, null, null);
			while (cursor.moveToNext()) {
				// 取得联系人名字
				String name = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				// 取得电话号码
				String number = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				// Deduplicates by number, keeping the first name seen: two rows sharing a number
				// yield one contact.
				if (numberList.contains(number)) {
					continue;
				} else {
					numberList.add(number);
					AndroidContact contact = new AndroidContact();
					contact.setName(name);
					contact.setNumber(number);
					contactList.add(contact);
				}

			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
					cursor = null;
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
		}
		return contactList;
	}

	/**
	 * Tags each contact with the first server user whose origen_mobile equals its number; an
	 * exception on one user, for example a null origen_mobile, is logged and the scan goes on.
	 */
	private void filterContact(List<AndroidContact> android, List<MobileUser> server) {
		for (AndroidContact contact : android) {
			for (MobileUser user : server) {
				try {
					if (user.origen_mobile.equals(contact.getNumber())) {
						contact.setTag(user);
						break;
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}

			}
		}
	}

	/**
	 * Empty or null input sends nothing. Otherwise the numbers are joined with commas, e.g.
	 * "111,222", and the trailing comma is removed.
	 */
	public void loadUser(final List<AndroidContact> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		final StringBuilder sb = new StringBuilder();
		for (final AndroidContact contact : list) {
			sb.append(contact.getNumber() + ",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		Console.d(TAG, "usersMobile " + sb.toString());
		CsUsersMobile cm = new CsUsersMobile();
		cm.user_id = CurrentUser.getId();
		cm.sid = CurrentUser.getSessionId();
		cm.mobiles = sb.toString();
		UsersService.mobile(cm, new ServiceCallback<ScUsersMobile>() {

			@Override
			public void onSuccess(ScUsersMobile obj) {
				Console.d(TAG, "usersMobile " + obj);
				// A failed reply leaves the contacts untagged and ungrouped.
				if (obj.success) {
					// 需要从android里面找到对应的对象的tag，并设置server返回的MobileUser
					filterContact(list, obj.users);
					add(list);
				}

			}

		});
	}

	/**
	 * add only appends to the groups and nothing here removes entries, so loading the same
	 * contacts again adds them again.
	 */
	private void add(List<AndroidContact> list) {
		for (final AndroidContact androidContact : list) {
			MobileUser user = (MobileUser) androidContact.getTag();
			if (user == null) {
				inviteGroup.add(androidContact);
				continue;
			}
			UserLogic userLogic = UserLogic.getInstance();
			User dbUser = userLogic.getUser(user.user_id);
			// No tag means the number has no server account, so the contact is invited. A tagged
			// contact goes to addGroup when it has no local user or its relation is "0" or "3";
			// otherwise it goes to friendGroup.
			if (dbUser == null || "0".equals(dbUser.relation)  || "3".equals(dbUser.relation)) {
				addGroup.add(androidContact);
			} else {
				friendGroup.add(androidContact);
			}
		}

	}

	/**
	 * 
	 * 拆分大包
	 * 
	 * @Title: splitRequest
	 * @return void 返回类型
	 */
	public void splitRequest(List<AndroidContact> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Because the check is size > 99, each batch holds 100 contacts: 250 contacts send batches
		// of 100, 100 and 50.
		final int FREIGHT = 99;
		List<AndroidContact> sub = new ArrayList<AndroidContact>();
		for (AndroidContact contact : list) {
			sub.add(contact);
			if (sub.size() > FREIGHT) {
				loadUser(sub);
				sub = new ArrayList<AndroidContact>();
			}
		}
		// Sends the remainder. When the count is an exact multiple of 100 this batch is empty, and
		// loadUser returns at once.
		loadUser(sub);
	}

	/**
	 * 
	 * 保存显示时间
	 * 
	 * @Title: saveShowTime
	 * @return void 返回类型
	 */
	public void saveShowTime() {
		SharedPreferencesUtil.setLong(SHARED_KEY_LAST_LOGIN_TIME, System.currentTimeMillis());
	}

	/**
	 * 
	 * 是否可以显示联系人
	 * 
	 * @Title: canShow
	 * @return boolean 返回类型
	 */
	public boolean canShow() {
		// True only when more than 43,200,000 ms (12 hours) have passed since saveShowTime. It is
		// also true when no time was ever saved, since last is then 0.
		long current = System.currentTimeMillis();
		long last = SharedPreferencesUtil.getLong(SHARED_KEY_LAST_LOGIN_TIME, 0);
		long other = current - last;
		// 时间间隔大于12小时
		if (other > 12 * 60 * 60 * 1000L) {
			return true;
		}
		return false;
	}

	public static void dismiss() {
		instance = null;
	}
}
