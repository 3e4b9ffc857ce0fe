/*
 * Shows the logged-in user's chat conversations in a list and sends a tap to a chat screen or a
 * web page. refresh loads conversations on a worker thread through ConversationManager and hands
 * them to the main-thread handler, which refills the conversationList the adapter displays.
 * Connection, message and group listeners are registered in onCreateView and removed in
 * onDestroyView; they toggle the error banner or trigger a refresh. A long press opens a context
 * menu for deleting a conversation or pinning it to the top, after which the same list is resorted
 * in place.
 */
package com.dorvonia.gcwds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.ConversationAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.Group;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.listener.ConnectionListener;
import com.dorvonia.gcwds.listener.GroupChatListener;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.manager.ConversationManager;
import com.dorvonia.gcwds.manager.GroupCache;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.LoginManager;
import com.dorvonia.gcwds.manager.MenuManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.view.PrimaryTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "ConversationFragment";

	public static final String SHARED_KEY_GUIDE = "key_conversation_guide";

	/**
	 * What-code of refresh messages; the handler acts only on this value, and refresh clears
	 * queued ones before sending a new one.
	 */
	public static final int MESSAGE_WHAT_REFRESH = 0;

	/**
	 * The adapter is built over this same list, so clearing, refilling or sorting it here changes
	 * what the list view shows after notifyDataSetChanged.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();

	private ConversationAdapter conversationAdapter;

	private ListView lvConversation;

	private PrimaryTitleBarView titleBar;

	private RelativeLayout layoutErrorItem;
	private TextView tvConnectError;
	private TextView tvLoading;

	/**
	 * Bound to the main looper, so the list and view changes in handleMessage run on the UI thread
	 * even though the data is loaded on a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_WHAT_REFRESH) {
				@SuppressWarnings("unchecked")
				List<EMConversation> list = (List<EMConversation>) msg.obj;
				// A null result is ignored. The previous entries stay on screen and the
				// loading text stays visible.
				if (list != null) {
					conversationList.clear();
					conversationList.addAll(list);
					conversationAdapter.notifyDataSetChanged();
					// The loading text is shown whenever the new list is empty (zero conversations
					// leaves it visible) and is hidden once at least one entry arrives.
					tvLoading.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
					// The unread badge update is skipped when the fragment is detached or hosted
					// by another activity.
					Activity activity = getActivity();
					if (activity instanceof MainActivity) {
						((MainActivity) activity).updateUnreadMessageCount();
					}
				}
			}
		}

	};

	@Override
	public void onDestroyView() {
		// Listeners are removed before the view goes away, matching the new set that each
		// onCreateView adds.
		removeListeners();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ids of the built-in public accounts
		String[] users = { "4", "528", "530", "578" };
		// Runs on every attach, so the same ids are passed to LoginManager again each time the
		// fragment is attached.
		LoginManager.getInstance().addPublicUser(users);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_conversation, container, false);
		titleBar = (PrimaryTitleBarView) view.findViewById(R.id.titlebar);
		layoutErrorItem = (RelativeLayout) view.findViewById(R.id.rl_error_item);
		tvConnectError = (TextView) view.findViewById(R.id.tv_connect_errormsg);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);

		conversationAdapter = new ConversationAdapter(getActivity(),
				1, conversationList);
		lvConversation = (ListView) view.findViewById(R.id.lv_conversation);
		lvConversation.setAdapter(conversationAdapter);
		// Registering the list lets a long press reach onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(lvConversation);

		// Must come after the view lookups, because addListeners sets listeners on lvConversation
		// and titleBar.
		addListeners();

		return view;
	}

	@Override
	public void onClick(View v) {
		MenuManager.getInstance(getActivity()).showMainMenu(v);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner here reflects only the network state; a chat server failure is reported later
		// by the connection listener.
		if (NetworkHelper.isNetworkConnected()) {
			hideError();
		} else {
			showError();
		}
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads when the fragment is shown again; becoming hidden does nothing here.
		if (!hidden) {
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onStop() {
		super.onStop();
		MenuManager.getInstance(getActivity()).hideMenu();
	}

	public void addListeners() {
		lvConversation.setOnItemClickListener(this);
		titleBar.setOnPopupWindowListener(this);

		// The number passed with each listener is the key that removeListeners uses, so each add
		// and its matching remove must use the same value.
		DorvoniaMananger.getInstance().addConnectionListener(
				new ConversationConnectionListener(),
				21);
		DorvoniaMananger.getInstance().addMessageListener(
				new ConversationMessageListener(),
				11);
		DorvoniaMananger.getInstance().addGroupChatListener(
				new GroupChangeListener(),
				11);
	}

	public void removeListeners() {
		DorvoniaMananger.getInstance().removeConnectionListener(
				21);
		DorvoniaMananger.getInstance().removeMessageListener(
				11);
		DorvoniaMananger.getInstance().removeGroupChatListener(
				11);
	}

	public boolean containsConversation(EMConversation ec) {
		return conversationList.contains(ec);
	}

	/**
	 * When no user is logged in, nothing is loaded and the current list stays. Otherwise the
	 * conversations are fetched on the ThreadExecutor and delivered as a handler message, so the
	 * fetch does not block the UI thread.
	 */
	private void refresh() {
		if (CurrentUser.isLogin()) {
			ThreadExecutor.execute(new Runnable() {

				@Override
				public void run() {
					final ConversationManager conversationManager = ConversationManager
							.getInstance();
					final List<EMConversation> list = conversationManager
							.getAvailableConversations();
					Console.d(TAG, "list is " + list);
					// Drops any refresh message still queued, so back-to-back calls apply only the
					// newest list instead of applying older ones in turn.
					handler.removeMessages(MESSAGE_WHAT_REFRESH);
					handler.sendMessage(handler.obtainMessage(
							MESSAGE_WHAT_REFRESH, list));
					
					// Posted through the main-looper handler, so requestMessage runs on the UI
					// thread one second after the list is sent. Each refresh schedules its own
					// call.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							conversationManager.requestMessage();
						}
					}, 1000);
				}
			});
		} else {
			Console.d(TAG, "not login.");
		}
	}

	/**
	 * Posts to the UI thread so connection callbacks can call it directly. The text is chosen when
	 * the runnable runs: with the network up, the failure is put down to the chat server
	 * connection; otherwise it is put down to the network.
	 */
	private void showError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutErrorItem.setVisibility(View.VISIBLE);

				if (NetworkHelper.isNetworkConnected()) {
					tvConnectError.setText(R.string.can_not_connect_chat_server_connection);
				} else {
					tvConnectError.setText(R.string.can_not_connect_network);
				}
			}
		});
	}

	private void hideError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				layoutErrorItem.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EMConversation conversation = conversationAdapter.getItem(position);
		String conversationId = conversation.getUserName();
		// A conversation with no id, or with the current user's own id, is ignored.
		if (TextUtils.isEmpty(conversationId)
				|| conversationId.equals(CurrentUser.getLongId())) {
			return;
		}
		EMConversation.EMConversationType type = conversation.getType();
		Console.d(TAG, "EMConversationType is " + type);
		// Group chats open the chat screen directly. Single chats depend on the cached user's
		// type, and nothing happens when the user is not cached.
		if (EMConversation.EMConversationType.GroupChat == type) {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("your_id", conversationId);
			intent.putExtra("chat_type", "GroupChat");
			startActivity(intent);
		} else if (EMConversation.EMConversationType.Chat == type) {

			User user = UserManager.getInstance().getUser(conversationId);
			Console.d(TAG, "User is " + user);
			if (user != null) {
				// Types 0 and 1 open a normal one-to-one chat; type 2 opens a web page instead.
				if (user.getType() == 0
						|| user.getType() == 1) {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("your_id", conversationId);
					intent.putExtra("chat_type", "single");
					startActivity(intent);
				} else if (user.getType() == 2) {
					try {
						// The unread count is cleared before the page opens, so the entry no
						// longer counts as unread.
						conversation.resetUnreadMsgCount();
						final EMMessage message = conversation
								.getLastMessage();
						// Without a last message the method returns here, so neither the page nor
						// the analytics event below happens.
						if (message == null) {
							return;
						}
						// The page address is the gcwds.server system property (or its fallback)
						// plus public_id. It is stored on the last message and then read back from
						// it.
						message.setAttribute("url",
								System.getProperty("gcwds.server", "http://pc.app-host.example") + "/jump/app?public_id="
										+ conversationId);
						String url = message.getStringAttribute("url");
						Console.d(TAG, "url is " + url);
						final Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("bundle_user_Id",
								conversationId);
						
						// the nearby accounts open fixed pages instead of the message url
						if ("530".equals(conversationId)) {
							Console.d(TAG, "Nearby activty url http://www.portal-site.example/app/near_activity/");
							intent.putExtra("bundle_url",
									System.getProperty("gcwds.server", "http://www.portal-site.example") + "/app/near_activity/");
						}else if ("578".equals(conversationId)) {
							Console.d(TAG, "Nearby mood url http://www.portal-site.example/app/near_mood/");
							intent.putExtra("bundle_url",
									System.getProperty("gcwds.server", "http://www.portal-site.example") + "/app/near_mood/");
						} else {
							intent.putExtra("bundle_url", url);
						}
						startActivity(intent);
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
				// Runs after either branch above for public accounts, so an analytics event named
				// public_ plus the id is sent on each such tap.
				if (user.isPublicNumber()) {
					MobclickAgent.onEvent(getActivity(), "public_"
							+ conversationId);
				}
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The full menu is inflated first and items are then hidden, leaving exactly one of
		// set-top and cancel-top visible.
		getActivity().getMenuInflater().inflate(R.menu.context_conversation,
				menu);

		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			EMConversation conversation = conversationAdapter.getItem(info.position);
			final String name = conversation.getUserName();
			Console.d(TAG, name + " is group ? " + conversation.isGroup());
			if (EMConversation.EMConversationType.GroupChat == conversation.getType()) {
				if (GroupCache.getInstance().isTop(name)) {
					menu.findItem(R.id.item_set_top).setVisible(false);
				} else {
					menu.findItem(R.id.item_cancel_top).setVisible(false);
				}
			} else {
				User user = UserManager.getInstance().getUser(name);
				// Public accounts cannot be deleted from the list, only pinned or unpinned.
				if (user.isPublicNumber()) {
					menu.findItem(R.id.item_delete_conversation).setVisible(
							false);
				}
				if (user.isTop()) {
					menu.findItem(R.id.item_set_top).setVisible(false);
				} else {
					menu.findItem(R.id.item_cancel_top).setVisible(false);
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the menu is still shown, with whatever items were hidden
			// before it.
			Console.printStackTrace(e);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		EMConversation conversation = conversationAdapter.getItem(info.position);
		final String name = conversation.getUserName();

		int id = item.getItemId();

		if (R.id.item_delete_conversation == id) {
			EMChatManager cm = EMChatManager.getInstance();
			// The row is removed from the adapter only when the SDK reports the conversation
			// deleted; otherwise the list is unchanged.
			boolean del = cm.deleteConversation(name, conversation.isGroup());
			if (del) {
				conversationAdapter.remove(conversation);
				conversationAdapter.notifyDataSetChanged();
			}
		} else if (R.id.item_set_top == id) {
			if (conversation.isGroup()) {
				// Pinning a group puts a new Group holding only the id and the top flag into
				// GroupCache, which isTop reads when the menu is next built.
				Group group = new Group();
				group.setId(name);
				group.setTop(true);
				GroupCache.getInstance().put(group);
			} else {
				User user = UserManager.getInstance().getUser(name);
				if (user != null) {
					user.setTop(true);
					// The user is marked changed along with the new top state. If the user is not
					// cached, only the resort below happens.
					user.setChanged(true);
				}
			}
			// Sorts the shared list in place, so the pinned entry moves without a reload.
			conversationAdapter.sort(conversationList);
			conversationAdapter.notifyDataSetChanged();

		} else if (R.id.item_cancel_top == id) {
			if (conversation.isGroup()) {
				Group group = new Group();
				group.setId(name);
				group.setTop(false);
				GroupCache.getInstance().put(group);
			} else {
				User user = UserManager.getInstance().getUser(name);
				if (user != null) {
					user.setTop(false);
					user.setChanged(true);
				}
			}
			conversationAdapter.sort(conversationList);
			conversationAdapter.notifyDataSetChanged();
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Shows or hides the error banner as the chat connection drops or returns.
	 */
	private class ConversationConnectionListener implements ConnectionListener {

		@Override
		public boolean onDisconnected(int err) {
			showError();
			return false;
		}

		@Override
		public boolean onConnected() {
			hideError();
			return false;
		}
	}

	/**
	 * Only new messages trigger a reload; acknowledgements are ignored.
	 */
	private class ConversationMessageListener implements MessageListener {

		@Override
		public boolean onNewMessage(String from, String to, EMMessage message) {
			refresh();
			return false;
		}

		@Override
		public boolean onAckMessage(String from, String to) {
			return false;
		}

		@Override
		public boolean onDeliveryAckMessage(String from, String to) {
			return false;
		}
	}

	/**
	 * Reloads when the user is removed from a group or a group is destroyed, so the list reflects
	 * what ConversationManager now returns. All other group events are ignored.
	 */
	private class GroupChangeListener implements GroupChatListener {

		@Override
		public boolean onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			return false;
		}

		@Override
		public boolean onInvitationAccpted(String groupId, String inviter,
				String reason) {
			return false;
		}

		@Override
		public boolean onInvitationDeclined(String groupId, String invitee,
				String reason) {
			return false;
		}

		@Override
		public boolean onUserRemoved(String groupId, String groupName) {
			refresh();
			return false;
		}

		@Override
		public boolean onGroupDestroy(String groupId, String groupName) {
			refresh();
			return false;
		}

		@Override
		public boolean onApplicationReceived(String groupId, String groupName,
				String appDesc, String reason) {
			return false;
		}

		@Override
		public boolean onApplicationAccept(String groupId, String groupName,
				String appDesc) {
			return false;
		}

		@Override
		public boolean onApplicationDeclined(String groupId, String groupName,
				String appDesc, String reason) {
			return false;
		}

	}
}
