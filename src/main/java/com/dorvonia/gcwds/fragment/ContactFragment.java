/*
 * Shows the signed-in user's friends as an indexed, searchable list under a header of shortcut
 * rows (new friends, nearby, groups, phone-contact recommendation). refresh() filters and sorts
 * friends from UserManager on a worker thread into contactTemporary, then posts MSG_REFRESH to
 * eventHandler, which copies that list into contactList (the adapter's backing list) on the main
 * thread; both sides lock contactTemporary. The two label messages recount the header badges on
 * the main thread. Contact events, search text, lifecycle callbacks and context-menu actions all
 * feed back into refresh() and the label refreshes. Because the list has one header view, list
 * position p maps to contactList index p - 1.
 */
package com.dorvonia.gcwds.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.AddPhoneContactActivity;
import com.dorvonia.gcwds.activity.EditTextActivity;
import com.dorvonia.gcwds.activity.GroupActivity;
import com.dorvonia.gcwds.activity.InviteMessageActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.NearByActivity;
import com.dorvonia.gcwds.activity.ProfileActivity;
import com.dorvonia.gcwds.adapter.ContactAdapter;
import com.dorvonia.gcwds.adapter.FriendExpandableAdapter;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.framework.BaseFragmentActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.listener.ContactListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.listener.LoadUserListener;
import com.dorvonia.gcwds.manager.ContactManager;
import com.dorvonia.gcwds.manager.EaseMobLogic;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.MenuManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.view.PrimaryTitleBarView;
import com.dorvonia.gcwds.view.QuickIndexBar;
import com.dorvonia.gcwds.view.QuickIndexBar.OnLetterChangeListener;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsFriendName2;
import com.dorvonia.protocol.message.MobileUser;
import com.dorvonia.protocol.message.ScFriendName2;
import com.dorvonia.protocol.service.FriendService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表页
 */
public class ContactFragment extends BaseFragment implements OnClickListener, OnItemClickListener {
	private static final String TAG = "ContactFragment";

	/** 消息处理类型定义 **/
	private static final int MSG_REFRESH = 1;
	/**
	 * Recounts unhandled invite messages for the new-friends badge.
	 */
	private static final int MSG_REFRESH_LABEL = 2;
	/**
	 * Recomputes the phone-contact recommendation row in the header.
	 */
	private static final int MSG_REFRESH_BOTTOM_LABLE = 3;

	/**
	 * Request code for EditTextActivity when editing a friend's remark name; matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_NAME2 = 1;

	/** 更新数据时间间隔 **/
	private static final long REFRESH_INTERVAL = 500L;

	private QuickIndexBar quickIndexBar;
	private TextView tvFloatingLetter;
	private ListView lvContact;

	private PrimaryTitleBarView titleBar;

	/**
	 * Real search bar above the list, visible only in search mode; viewSearchBarHolder is the
	 * look-alike field inside the list header.
	 */
	private View viewSearchBar;
	private View viewSearchBarHolder;

	/**
	 * Non-focusable copy of the search field in the header; tapping it opens the real search bar.
	 */
	private EditText etQueryInputHolder;

	private EditText etQueryInput;
	private ImageView ivSearchClear;

	private RelativeLayout rlNewFriend;
	private RelativeLayout rlNearBy;
	private RelativeLayout rlGroups;
	private TextView tvUnreadCount;
	private RelativeLayout rlContactRecommend;
	private TextView tvUnreadRecommendCount;
	private TextView tvRecommendNickname;
	private ImageView ivRecommendAvatar;
	private TextView tvNoRecommend;
	private TextView tvPhoneContact;
	private TextView tvLoading;

	/** 好友列表 **/
	private List<User> contactList = new ArrayList<User>();
	/** 临时的好友列表 **/
	private List<User> contactTemporary = new ArrayList<User>();

	/**
	 * Backed by contactList, so contactList is only changed on the main thread in eventHandler,
	 * followed by notifyDataSetChanged.
	 */
	private ContactAdapter adapter;
	/**
	 * Current search text; empty means show all friends. Read by the worker in refresh() and by
	 * the touch listener.
	 */
	private CharSequence query = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		quickIndexBar = (QuickIndexBar) view.findViewById(R.id.quickindexbar);
		tvFloatingLetter = (TextView) view.findViewById(R.id.floating_header);
		lvContact = (ListView) view.findViewById(R.id.list);
		this.titleBar = (PrimaryTitleBarView) view.findViewById(R.id.titlebar);

		// 搜索框
		viewSearchBar = view.findViewById(R.id.search_bar);
		ivSearchClear = (ImageView) viewSearchBar.findViewById(R.id.search_clear);
		etQueryInput = (EditText) viewSearchBar.findViewById(R.id.query);

		tvLoading = (TextView) view.findViewById(R.id.loading);

		// The header is added before initData calls setAdapter; older platform versions reject
		// headers added after an adapter is set.
		addHeaderView(inflater);
		setListener();
		initData();
		addListeners();
		// First load; refresh() does nothing unless CurrentUser.isLoginHuanXin() is true.
		refresh();

		// Both label refreshes are posted to eventHandler 50 ms later rather than run inline.
		refreshLabel();
		refreshRecommendLable();

		return view;
	}

	/**
	 * 添加ListView的HeaderView
	 */
	private void addHeaderView(LayoutInflater inflater) {

		View listviewHeade = inflater.inflate(R.layout.contact_list_header, null);
		this.viewSearchBarHolder = listviewHeade.findViewById(R.id.search_bar_holder);
		rlNewFriend = (RelativeLayout) listviewHeade.findViewById(R.id.new_friends_line);
		rlNearBy = (RelativeLayout) listviewHeade.findViewById(R.id.nearby_line);
		rlGroups = (RelativeLayout) listviewHeade.findViewById(R.id.groups_line);
		tvUnreadCount = (TextView) listviewHeade.findViewById(R.id.tv_unread_request_number);
		tvPhoneContact = (TextView) listviewHeade.findViewById(R.id.tv_phone_contact_name);
		tvRecommendNickname = (TextView) listviewHeade.findViewById(R.id.tv_recommend_nickname);
		tvUnreadRecommendCount = (TextView) listviewHeade.findViewById(R.id.tv_unread_recommend_number);
		ivRecommendAvatar = (ImageView) listviewHeade.findViewById(R.id.icon_contact);
		rlContactRecommend = (RelativeLayout) listviewHeade.findViewById(R.id.rl_new_friends_recommend);
		tvNoRecommend = (TextView) listviewHeade.findViewById(R.id.tv_no_recommend);
		etQueryInputHolder = (EditText) this.viewSearchBarHolder.findViewById(R.id.query);
		// Added as a non-selectable header, so it sits at list position 0 and item clicks on it
		// are not delivered.
		lvContact.addHeaderView(listviewHeade, null, false);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {

		rlNewFriend.setOnClickListener(this);
		rlNearBy.setOnClickListener(this);
		rlGroups.setOnClickListener(this);
		rlContactRecommend.setOnClickListener(this);
		ivSearchClear.setOnClickListener(this);

		// The header field never takes focus or the keyboard; it acts only as a button handled in
		// onClick.
		etQueryInputHolder.setFocusable(false);
		etQueryInputHolder.setClickable(true);
		etQueryInputHolder.setOnClickListener(this);
		etQueryInput.addTextChangedListener(new QueryTextWatcher());
		// Any touch on the list hides the keyboard and, when the query is empty, leaves search
		// mode.
		lvContact.setOnTouchListener(new ListViewOnTouchListener());
		lvContact.setOnItemClickListener(this);
		quickIndexBar.setOnLetterChangeListener(new QuickIndexOnLetterChangeListener());
		titleBar.setOnPopupWindowListener(new TitleBarClickListener());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		adapter = new ContactAdapter(getActivity(), contactList);
		lvContact.setAdapter(adapter);
		// Long-press on list rows opens the menu built in onCreateContextMenu.
		registerForContextMenu(lvContact);
	}

	/** 获取好友列表，并刷新界面 **/
	private synchronized void refresh() {
		// The method lock only covers posting the task; the filtering itself runs on
		// ThreadExecutor without it.
		if (CurrentUser.isLoginHuanXin()) {
			ThreadExecutor.execute(new Runnable() {
				// Each refresh() call builds a new Runnable, so lastTime starts at 0 for every
				// run.
				private long lastTime = 0;

				@Override
				public void run() {
					// Filtered results go into this fresh list; with an empty query it is replaced
					// by the list UserManager returns.
					List<User> friends = new ArrayList<User>(0);
					// 获取所有好友
					if (TextUtils.isEmpty(query)) {
						friends = UserManager.getInstance().getFriendList();
					} else {
						List<User> list = UserManager.getInstance().getFriendList();
						for (User user : list) {
							// Case-sensitive substring match on nickname or remark name; a friend
							// matches if either contains the query. Example: query "an" matches
							// nickname "Dan" but not "AN".
							if ((!TextUtils.isEmpty(user.getNickname()) && user.getNickname().indexOf(query.toString()) > -1)
									|| (!TextUtils.isEmpty(user.getRemarkName()) && user.getRemarkName().indexOf(query.toString()) > -1)) {
								friends.add(user);
							}
						}
					}
					// Orders by header char, with '#' after every other header, then by display
					// name within the same header. Example: headers 'B', '#', 'A' sort as A, B, #;
					// two 'A' users sort by display name.
					Collections.sort(friends, new Comparator<User>() {
						@Override
						public int compare(User lhs, User rhs) {
							if (lhs.getHeaderChar() == rhs.getHeaderChar()) {
								return lhs.getDisplayName().compareTo(rhs.getDisplayName());
							} else if ('#' == lhs.getHeaderChar()) {
								return 1;
							} else if ('#' == rhs.getHeaderChar()) {
								return -1;
							} else {
								return lhs.getHeaderChar() > rhs.getHeaderChar() ? 1 : -1;
							}
						}
					});

					// 用最新的好友列表替换临时列表，并按间隔通知界面刷新
					synchronized (contactTemporary) {
						// Cleared and refilled under the lock eventHandler also takes, so the main
						// thread never copies a half-filled list.
						contactTemporary.clear();
						contactTemporary.addAll(friends);

						long now = SystemClock.uptimeMillis();
						// Under REFRESH_INTERVAL ms since lastTime, the message is scheduled for
						// lastTime + REFRESH_INTERVAL on the uptime clock; otherwise it is sent
						// now and lastTime becomes now. Example: lastTime 1000, now 1200, delivery
						// at 1500.
						if ((now - lastTime) < REFRESH_INTERVAL) {
							lastTime += REFRESH_INTERVAL;
							eventHandler.sendEmptyMessageAtTime(MSG_REFRESH, lastTime);
						} else {
							eventHandler.sendEmptyMessage(MSG_REFRESH);
							lastTime = now;
						}
					}

					// Runs after the local list is posted, so cached friends show before any
					// server load.
					loadFromHx();
				}
			});
		}
	}

	private void loadFromHx() {
		Console.d(TAG, "Logged in huanxin ? " + CurrentUser.isLoginHuanXin());
		// Only while GlobalStatus.checkFriends is false; each successful load calls refresh()
		// again, which posts a new list and re-runs this check.
		if (!GlobalStatus.checkFriends && CurrentUser.isLoginHuanXin()) {
			UserManager.getInstance().loadHXFriends(new LoadUserInformationListener() {
				@Override
				public void onSuccess() {
					refresh();
				}

				@Override
				public void onNothing() {
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	/**
	 * 添加监听器
	 */
	private void addListeners() {
		// Registered under id 21; removeListeners removes by the same id, so the two calls must
		// keep matching ids.
		DorvoniaMananger.getInstance().addContactsListener(new ContactsContactListener(), 21);
	}

	/**
	 * 取消监听器
	 */
	private void removeListeners() {
		DorvoniaMananger.getInstance().removeContactsListener(21);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips all reloads while no user id is set.
		if (!TextUtils.isEmpty(CurrentUser.getId())) {
			refresh();
			refreshLabel();
			refreshRecommendLable();
		}
	}

	@Override
	public void onStop() {
		// Hides the title-bar menu opened by TitleBarClickListener before the fragment stops.
		MenuManager.getInstance(getActivity()).hideMenu();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Unregisters the contact listener created in onCreateView, pairing with addListeners.
		removeListeners();
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads the list each time the fragment becomes visible again; the labels are not
		// refreshed here.
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Posted to eventHandler by selectLetter to hide the floating letter after 800 ms.
	 */
	private final Runnable hideFloatingLetter = new Runnable() {
		@Override
		public void run() {
			tvFloatingLetter.setVisibility(View.GONE);
		}
	};

	protected void selectLetter(String letter) {
		tvFloatingLetter.setText(letter);
		tvFloatingLetter.setVisibility(View.VISIBLE);

		// The search entry on the index bar scrolls to the top instead of matching a letter.
		if (!letter.equals(getString(R.string.search_single))) {
			// Starts at 1 because list position 0 is the header. Example: headers A, A, B;
			// touching B selects position 3.
			int position = 1;
			for (User u : contactList) {
				// Compares only the first char of letter; if no friend has that header, the
				// selection stays where it was.
				if (u.getHeaderChar() == letter.charAt(0)) {
					lvContact.setSelection(position);
					break;
				}
				position++;
			}
		} else {
			lvContact.setSelection(0);
		}
		// Clears only the previous hide timer on eventHandler. Queued list and label
		// refreshes stay pending.
		eventHandler.removeCallbacks(hideFloatingLetter);
		eventHandler.postDelayed(hideFloatingLetter, 800L);
	}

	public void refreshLabel() {
		// Not coalesced: each call queues its own message and each is handled.
		eventHandler.sendEmptyMessageDelayed(MSG_REFRESH_LABEL, 50L);
	}

	public void refreshRecommendLable() {
		eventHandler.sendEmptyMessageDelayed(MSG_REFRESH_BOTTOM_LABLE, 50L);
	}

	public void deleteContact(final User tobeDeleteUser) {
		// The dialog blocks outside touches until the remote delete finishes.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(getString(R.string.deleting));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		ThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Remote delete first; if it throws, the local friend record is left as is and
					// the exception message is appended to the toast.
					EMContactManager.getInstance().deleteContact(tobeDeleteUser.getId());
				} catch (Exception e) {
					pd.dismiss();
					UserToast.show(getString(R.string.delete_failed) + e.getMessage());
					return;
				}
				// Local removal runs only after the remote call returned without an exception.
				UserManager.getInstance().deleteFriend(tobeDeleteUser.getId());
				pd.dismiss();
				refresh();
				refreshLabel();
				refreshRecommendLable();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, so only the header rows, the clear icon and the header
		// search field are handled here.
		if (v == rlNewFriend) {
			startActivity(new Intent(getActivity(), InviteMessageActivity.class));
		} else if (v == rlNearBy) {
			startActivity(new Intent(getActivity(), NearByActivity.class));
		} else if (v == rlGroups) {
			startActivity(new Intent(getActivity(), GroupActivity.class));
		} else if (v == rlContactRecommend) {
			// Analytics event before opening the recommendation screen.
			MobclickAgent.onEvent(getActivity(), "add_recommend_friend");
			startActivity(new Intent(getActivity(), AddPhoneContactActivity.class));
			ContactManager contactHelper = ContactManager.getIntance(getActivity());
			// Clears the recommendation group and saves a show time, then asks MainActivity to
			// update its invite count; the cast requires the host to be MainActivity.
			contactHelper.getAddGroup().clear();
			contactHelper.saveShowTime();
			((MainActivity) getActivity()).updateInviteMessageCount();
			refreshRecommendLable();
		} else if (v == ivSearchClear) {
			// Setting empty text fires QueryTextWatcher, which also hides this icon and calls
			// refresh().
			etQueryInput.setText("");
			v.setVisibility(View.GONE);
			query = "";
		} else if (v == etQueryInputHolder) {
			// Enters search mode: swaps the header field for the real search bar, forces the
			// keyboard, and hides the index bar and shortcut rows; ListViewOnTouchListener
			// reverses this when the query is empty.
			viewSearchBarHolder.setVisibility(View.GONE);
			viewSearchBar.setVisibility(View.VISIBLE);
			etQueryInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etQueryInput, InputMethodManager.SHOW_FORCED);

			MobclickAgent.onEvent(getActivity(), "search_contact");
			quickIndexBar.setVisibility(View.GONE);
			rlContactRecommend.setVisibility(View.GONE);
			rlGroups.setVisibility(View.GONE);
			rlNearBy.setVisibility(View.GONE);
			rlNewFriend.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Position 0 is the header, which gets no menu.
		int position = ((AdapterContextMenuInfo) menuInfo).position;
		if (position == 0) {
			return;
		}
		getActivity().getMenuInflater().inflate(R.menu.context_contact, menu);

		try {
			MenuItem addToBlacklist = menu.findItem(R.id.add_to_blacklist);

			// Reads the menu info back from the item, then maps list position to adapter index
			// with -1.
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) addToBlacklist.getMenuInfo();
			User user = adapter.getItem(info.position - 1);
			EaseMobLogic easeMobLogic = EaseMobLogic.getInstance();
			// The blacklist item's title toggles here; onContextItemSelected later compares that
			// title to pick the action.
			if (easeMobLogic.isInBlacklist(user.getId())) {
				addToBlacklist.setTitle(getString(R.string.remove_from_blacklist));
			} else {
				addToBlacklist.setTitle(getString(R.string.add_to_blacklist));
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each branch maps list position to the adapter index via position - 1 for the header.
		if (item.getItemId() == R.id.delete_contact) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			final User user = adapter.getItem(info.position - 1);

			// On confirm, deletes the contact remotely and locally and drops its invite records.
			new DialogBuilder.AlertConfirmDialogBuilder(getActivity()).setTitle("确定要删除：").setMessage(user.getDisplayName()).setPositiveButton("删除", new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteContact(user);
					// Invite records are deleted at once, without waiting for deleteContact's
					// worker to finish.
					InviteMessageDao.getInstance().delete(user.getId());
				}
			}).show();
			return true;
		} else if (item.getItemId() == R.id.add_to_blacklist) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			final User user = adapter.getItem(info.position - 1);
			((BaseFragmentActivity) getActivity()).showProgress();
			EaseMobLogic easeMobLogic = EaseMobLogic.getInstance();
			// The title set in onCreateContextMenu decides between removing from and adding to the
			// blacklist.
			if (item.getTitle().equals(getString(R.string.remove_from_blacklist))) {
				easeMobLogic.removeFromBlacklist(user.getId(), new LoadUserListener() {
					@Override
					public void onSuccess(User user) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((BaseFragmentActivity) getActivity()).hideProgress();
							}
						});

					}

					@Override
					public void onFail(String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((BaseFragmentActivity) getActivity()).hideProgress();
								UserToast.show(R.string.remove_from_blacklist_failed);
							}
						});

					}
				});

			} else {
				easeMobLogic.addToBlacklist(user.getId(), new LoadUserListener() {
					@Override
					public void onSuccess(User user) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((BaseFragmentActivity) getActivity()).hideProgress();
							}
						});
					}

					@Override
					public void onFail(String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((BaseFragmentActivity) getActivity()).hideProgress();
								UserToast.show(R.string.add_to_blacklist_failed);
							}
						});

					}
				});

			}

		} else if (item.getItemId() == R.id.set_name2) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			final User user = adapter.getItem(info.position - 1);

			// Kept in a field because the edited name returns later in onActivityResult, which
			// passes it to setName2.
			friendID = user.getId();
			Intent intent = new Intent(getActivity(), EditTextActivity.class);
			intent.putExtra("title", "设置备注");
			intent.putExtra("default_value", user.getRemarkName());
			startActivityForResult(intent, REQUEST_CODE_NAME2);
			return true;
		}
		// Items not handled above reach the superclass; the blacklist branch also reaches it after
		// starting its request.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Friend whose remark name is being edited; setName2 does nothing while it is empty.
	 */
	private String friendID = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is dropped without calling the superclass.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == REQUEST_CODE_NAME2) {
				MobclickAgent.onEvent(getActivity(), "set_name2");
				// The edited text comes back in the "value" extra.
				String name2 = data.getStringExtra("value");
				setName2(name2);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setName2(final String name2) {
		// Skips the request when no friend was picked from the context menu.
		if (!TextUtils.isEmpty(friendID)) {
			final ProgressDialog pd = new ProgressDialog(getActivity());
			pd.setMessage("请稍候");
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			CsFriendName2 in = new CsFriendName2();
			in.setUserId(CurrentUser.getId());
			in.setSid(CurrentUser.getSessionId());
			in.setFriendId(friendID);
			in.setName2(name2);
			FriendService.name2(in, new ServiceCallback<ScFriendName2>() {
				@Override
				public void onFinish() {
					// The dialog is dismissed here, not in the success or failure handlers.
					pd.dismiss();
					super.onFinish();
				}

				@Override
				public void onSuccess(ScFriendName2 obj) {
					// A reply with success false shows the same toast as a transport failure.
					if (obj.success) {
						// Saves a User holding only the id and the new remark name, then reloads
						// so the list shows it.
						User user = new User();
						user.setId(friendID);
						user.setRemarkName(name2);
						UserManager.getInstance().saveUser(user);
						refresh();
					} else {
						UserToast.show("修改备注信息失败");
					}
				}

				@Override
				public void onFail(String url, ProtocolException e, String response) {
					super.onFail(url, e, response);
					UserToast.show("修改备注信息失败");
				}
			});
		}
	}

	/**
	 * Bound to the main looper, so every view update below runs on the UI thread even when
	 * messages come from worker threads.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			if (MSG_REFRESH == msg.what) {
				// Takes the same lock as the worker in refresh() while copying.
				synchronized (contactTemporary) {
					contactList.clear();
					contactList.addAll(contactTemporary);
					adapter.notifyDataSetChanged();
					// The loading text shows only for an empty list with no query; it switches to
					// the no-contact hint once GlobalStatus.checkFriends is true.
					if (contactList.isEmpty() && TextUtils.isEmpty(query)) {
						tvLoading.setVisibility(View.VISIBLE);
						if (GlobalStatus.checkFriends) {
							tvLoading.setText(getString(R.string.no_contact_hint));
						}
					} else {
						tvLoading.setVisibility(View.GONE);
					}
					// Both search hints show the size of the latest list, which is the filtered
					// count when a query is set.
					etQueryInput.setHint(getString(R.string.serarch_with_trim) + contactTemporary.size() + getString(R.string.number_of_contact));
					etQueryInputHolder.setHint(getString(R.string.serarch_with_trim) + contactTemporary.size() + getString(R.string.number_of_contact));
				}
			} else {
				if (msg.what == MSG_REFRESH_LABEL) {
					// Badge shows the count, or the over-limit string above 99. Example: 5 shows
					// "5", 120 shows the limit string, 0 hides the badge.
					int inviteMessageCount = InviteMessageDao.getInstance().getUnDealMessageCount();
					if (inviteMessageCount > 0) {
						tvUnreadCount.setVisibility(View.VISIBLE);
						if (inviteMessageCount > 99) {
							tvUnreadCount.setText(getString(R.string.message_count_beyond_limit));
						} else {
							tvUnreadCount.setText(Integer.toString(inviteMessageCount));
						}
					} else {
						tvUnreadCount.setVisibility(View.GONE);
					}
				} else if (msg.what == MSG_REFRESH_BOTTOM_LABLE) {
					ContactManager contactHelper = ContactManager.getIntance(getActivity());
					int phoneInviteMessageCount = contactHelper.getAddGroup().getCount();
					// Shows the first entry of the recommendation group only when canShow() allows
					// and the group is non-empty; otherwise the row falls back to the phone icon
					// and the no-recommendation text.
					if (contactHelper.canShow() && phoneInviteMessageCount > 0) {
						try {
							FriendExpandableAdapter.AndroidContact phoneContact = ContactManager.getIntance(getActivity()).getAddGroup().getItem(0);
							// The item's tag is cast to MobileUser; a failed cast or lookup is
							// caught and logged, leaving the row as it was.
							MobileUser recommendUser = (MobileUser) phoneContact.getTag();
							tvUnreadRecommendCount.setVisibility(View.VISIBLE);
							if (phoneInviteMessageCount > 99) {
								tvUnreadRecommendCount.setText(getString(R.string.message_count_beyond_limit));
							} else {
								tvUnreadRecommendCount.setText(Integer.toString(phoneInviteMessageCount));
							}
							tvNoRecommend.setVisibility(View.GONE);
							tvRecommendNickname.setVisibility(View.VISIBLE);
							tvRecommendNickname.setText(recommendUser.getNickname());
							tvPhoneContact.setVisibility(View.VISIBLE);
							tvPhoneContact.setText(getActivity().getString(R.string.phone_contact) + phoneContact.getName());
							ImageLoader.getInstance().displayImage(recommendUser.thumb_url, ivRecommendAvatar,
									ImageLoaderHelper.getInstance().getRoundedOptions(getActivity(), 5));
						} catch (Exception e) {
							Console.printStackTrace(e);
						}
					} else {
						tvUnreadRecommendCount.setVisibility(View.GONE);
						tvRecommendNickname.setVisibility(View.GONE);
						tvPhoneContact.setVisibility(View.GONE);
						ivRecommendAvatar.setImageResource(R.drawable.ic_telphone);
						tvNoRecommend.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	};

	/**
	 * Every handler returns false; added, agreed and deleted events reload the list, invitations
	 * refresh both badges, refusals do nothing.
	 */
	class ContactsContactListener implements ContactListener {
		@Override
		public boolean onContactAdded(List<String> usernameList) {
			refresh();
			return false;
		}

		@Override
		public boolean onContactInvited(String username, String reason) {
			refreshLabel();
			refreshRecommendLable();
			return false;
		}

		@Override
		public boolean onContactAgreed(String username) {
			refresh();
			return false;
		}

		@Override
		public boolean onContactRefused(String username) {
			return false;
		}

		@Override
		public boolean onContactDeleted(List<String> usernameList) {
			refresh();
			return false;
		}
	}

	/** EditText输入监听器 **/
	class QueryTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stores the Editable itself, so query follows the field's live text.
			query = s;
			if (TextUtils.isEmpty(s)) {
				ivSearchClear.setVisibility(View.GONE);
			} else {
				ivSearchClear.setVisibility(View.VISIBLE);
			}
			// Every text change starts a new filtered reload.
			refresh();
		}
	}

	/** ListView触摸监听，显示搜索框 **/
	class ListViewOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the list still scrolls and handles clicks after the keyboard is
			// hidden.
			hideSoftKeyboard();

			// With a query typed the search layout stays, so results remain filtered.
			if (TextUtils.isEmpty(query)) {
				viewSearchBarHolder.setVisibility(View.VISIBLE);
				viewSearchBar.setVisibility(View.GONE);
				quickIndexBar.setVisibility(View.VISIBLE);
				rlContactRecommend.setVisibility(View.VISIBLE);
				rlGroups.setVisibility(View.VISIBLE);
				rlNearBy.setVisibility(View.VISIBLE);
				rlNewFriend.setVisibility(View.VISIBLE);
			}
			return false;
		}
	}

	/** TitleBar点击监听 **/
	class TitleBarClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			MenuManager.getInstance(getActivity()).showMainMenu(v);
		}
	}

	/** 触摸字母搜索监听 **/
	class QuickIndexOnLetterChangeListener implements OnLetterChangeListener {
		@Override
		public void onLetterChange(String letter) {
			selectLetter(letter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(getActivity(), ProfileActivity.class);
		// position - 1 skips the header; the header is non-selectable, so position 0 does not
		// reach here.
		i.putExtra("user_id", contactList.get(position - 1).getId());
		startActivity(i);
	}
}
