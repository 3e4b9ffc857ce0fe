/*
 * Reads the phone's address book, asks the server which numbers belong to registered users, and
 * sorts the contacts into three groups: numbers to invite, users to add, and existing friends.
 * getContactList yields contacts with duplicate numbers removed. splitRequest cuts them into
 * batches of at most 100 for loadUser, whose reply tags each matching contact with its server user
 * before add places it in a group. The groups and the set of grouped numbers live on one shared
 * instance, so repeated loads append without duplicates. It also records when a screen was shown
 * and allows it again after 48 hours.
 */
package com.dorvonia.gcwds.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorvonia.gcwds.adapter.FriendExpandableAdapter.AndroidContact;
import com.dorvonia.gcwds.adapter.FriendExpandableAdapter.ExpandableGroup;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.protocol.message.CsUsersMobile;
import com.dorvonia.protocol.message.MobileUser;
import com.dorvonia.protocol.message.ScUsersMobile;
import com.dorvonia.protocol.service.UsersService;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactManager {
	public static final String TAG = "ContactManager";

	/**
	 * Held by the shared instance, so the context passed on the first getIntance call stays in use
	 * until dismiss clears the instance.
	 */
	private Context context;
	static private ContactManager instance;

	/** 上次显示的时间，超过两天才再次显示 */
	public static final String SHARED_KEY_LAST_LOGIN_TIME = "last_login_time";

	/**
	 * addGroup holds matched users who are uncached or have relation 0 or 3. inviteGroup holds
	 * contacts with no server match. friendGroup holds every other matched user.
	 */
	private ExpandableGroup<AndroidContact> addGroup;
	private ExpandableGroup<AndroidContact> inviteGroup;
	private ExpandableGroup<AndroidContact> friendGroup;
	/** 已分组的号码: 再次读取通讯录时不重复加入 */
	private Set<String> groupedNumbers = new HashSet<String>();

	/**
	 * Builds the instance on the first call. Later calls ignore their argument and return the same
	 * object until dismiss clears it.
	 */
	static synchronized public ContactManager getIntance(Context context) {

		if (null == instance) {

			instance = new ContactManager(context);
		}

		return instance;
	}

	private ContactManager(Context context) {
		addGroup = new ExpandableGroup<AndroidContact>();
		inviteGroup = new ExpandableGroup<AndroidContact>();
		friendGroup = new ExpandableGroup<AndroidContact>();
		this.context = context;
	}

	public ExpandableGroup<AndroidContact> getAddGroup() {
		return addGroup;
	}

	/**
	 * The setters replace a group object but leave groupedNumbers as it is, so numbers grouped
	 * earlier are still skipped when adding to the new group.
	 */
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
	 * 从手机通讯录中获取通讯录联系人
	 * 
	 * @return 通讯录联系人列表
	 */
	public ArrayList<AndroidContact> getContactList() {
		ArrayList<AndroidContact> contactList = new ArrayList<AndroidContact>();

		ArrayList<String> localNumberList = new ArrayList<String>();

		Cursor cursor = null;
		try {
			// Each phone row is one number, so a person with several numbers yields one contact
			// per number.
			cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
			while (cursor.moveToNext()) {

				String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
				String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				// A number that repeats across rows is kept once, under the name of its first row.
				if (!localNumberList.contains(phoneNumber)) {
					localNumberList.add(phoneNumber);
					AndroidContact contact = new AndroidContact();

					contact.setName(contactName);
					contact.setNumber(phoneNumber);
					contactList.add(contact);
				}

			}
		} catch (Exception ex) {
			Console.printStackTrace(ex);
		} finally {
			try {
				if (cursor != null) {

					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			}

		}

		return contactList;
	}

	/**
	 * Tags each contact with the first server user whose origen_mobile equals the contact's
	 * number, and contacts with no match keep their current tag. An exception for one pair, such
	 * as a null origen_mobile, is logged and the scan moves on to the next user.
	 */
	private void filterContact(List<AndroidContact> contactList, List<MobileUser> users) {

		for (AndroidContact contact : contactList) {
			for (MobileUser mobileUser : users) {

				try {

					if (mobileUser.origen_mobile.equals(contact.getNumber())) {
						contact.setTag(mobileUser);
						break;
					}

				} catch (Exception ex) {

					Console.printStackTrace(ex);

				}

			}

		}

	}

	/**
	 * 向服务器发送请求，获取该通讯录联系人在服务器上的存档
	 * 
	 * @param contactList
	 * @param onReply 每批分组后调用(在请求线程上)
	 */
	public void loadUser(final List<AndroidContact> contactList, final Runnable onReply) {
		// A null or empty batch sends nothing, and onReply is never run for it.
		if (contactList == null || contactList.isEmpty()) {
			return;
		}

		StringBuilder usersMobile = new StringBuilder();
		for (AndroidContact contact : contactList) {
			usersMobile.append(contact.getNumber()).append(",");
		}

		// Drops the trailing separator, so "a,b," becomes "a,b".
		if (usersMobile.length() > 0) {
			usersMobile.deleteCharAt(usersMobile.length() - 1);
		}

		Console.d(TAG, "usersMobile " + usersMobile.toString());

		CsUsersMobile csUsersMobile = new CsUsersMobile();

		csUsersMobile.user_id = CurrentUser.getId();
		csUsersMobile.sid = CurrentUser.getSessionId();
		csUsersMobile.mobiles = usersMobile.toString();

		UsersService.mobile(csUsersMobile, new ServiceCallback<ScUsersMobile>() {
			@Override
			public void onSuccess(final ScUsersMobile usersMobile) {
				Console.d(TAG, "usersMobile " + usersMobile);
				// Grouping and onReply happen only on a successful reply. With no failure handler
				// here, a failed request leaves the groups unchanged and never runs onReply.
				if (usersMobile.success) {
					ContactManager.this.filterContact(contactList, usersMobile.users);
					ContactManager.this.add(contactList);
					onReply.run();
				}
			}
		});
	}

	/**
	 * Appends to the existing groups without resetting them; a number already grouped is skipped.
	 * Contacts with no matching server user go to the invite group.
	 */
	private synchronized void add(final List<AndroidContact> contactList) {
		// Synchronized so that replies from separate batches cannot interleave their updates to
		// the groups and to groupedNumbers.
		for (AndroidContact contact : contactList) {
			if (!groupedNumbers.add(contact.getNumber())) {
				continue;
			}
			MobileUser user = (MobileUser) contact.getTag();
			if (user == null) {
				inviteGroup.add(contact);
			} else {

				UserManager userLogic = UserManager.getInstance();
				User appUser = userLogic.getUser(user.user_id);

				// An uncached app user, or relation "0" or "3", puts the contact in the add group.
				// Any other relation counts as a friend.
				if (appUser == null || "0".equals(appUser.relation) || "3".equals(appUser.relation)) {
					addGroup.add(contact);
				} else {
					friendGroup.add(contact);
				}

			}
		}
	}

	/**
	 * 因为一个请求最多只能发送100个联系人，所有需要分割一下联系人
	 * 
	 * @param contactList
	 * @param onReply 每批答复分组后调用
	 */
	public void splitRequest(final List<AndroidContact> contactList, final Runnable onReply) {
		if (contactList == null || contactList.isEmpty()) {
			return;
		}

		List<AndroidContact> targetList = new ArrayList<AndroidContact>();
		for (AndroidContact contact : contactList) {
			targetList.add(contact);
			// A batch goes out once it holds 100 contacts, since 100 > 99. For example, 250
			// contacts are sent as 100, 100 and 50.
			boolean isFull = targetList.size() > 99;
			if (isFull) {
				loadUser(targetList, onReply);
				targetList = new ArrayList<AndroidContact>();
			}
		}

		// Sends the remainder. When the count is an exact multiple of 100, this list is empty and
		// loadUser ignores it.
		loadUser(targetList, onReply);

	}

	/**
	 * 保存showActivity第一次被调用的时间
	 */
	public void saveShowTime() {
		SharedPreferencesHelper.setLong(SHARED_KEY_LAST_LOGIN_TIME, System.currentTimeMillis());
	}

	/**
	 * With no saved time the stored value defaults to 0, so this returns true. The limit 48 *
	 * 3600000 = 172,800,000 ms is two days and fits in an int.
	 */
	public boolean canShow() {
		long currentTime = System.currentTimeMillis();
		long lastShowTime = SharedPreferencesHelper.getLong(SHARED_KEY_LAST_LOGIN_TIME, 0);
		// 如果上次的时间和这次比较，差别大于2天
		return currentTime - lastShowTime > 48 * 3600000;

	}

	/**
	 * The next getIntance builds fresh empty groups and an empty groupedNumbers set.
	 */
	public static void dismiss() {
		instance = null;
	}

}
