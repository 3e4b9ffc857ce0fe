/*
 * Shows the phone's address-book contacts in an expandable list and marks those whose number
 * belongs to a registered user of the service. onCreate reads the contacts and splitRequest cuts
 * them into batches of up to 100. loadUser sends each batch's numbers to UsersService.mobile; on
 * success filterContact attaches the matching MobileUser to each contact as its tag, and the batch
 * is then appended to the adapter on the UI thread. send, openProfile and toEdit are public entry
 * points for inviting by SMS, opening a profile or starting a friend request. A friend request
 * goes through EditTextActivity and returns in onActivityResult, which hands the user id and
 * reason to addContact.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.easemob.chat.EMContactManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.FriendExpandableAdapter;
import com.dorvonia.gcwds.adapter.FriendExpandableAdapter.AndroidContact;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.manager.ContactManager;
import com.dorvonia.gcwds.manager.ShareHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsUsersMobile;
import com.dorvonia.protocol.message.MobileUser;
import com.dorvonia.protocol.message.ScFriendInvite;
import com.dorvonia.protocol.message.ScUsersMobile;
import com.dorvonia.protocol.message.Stranger;
import com.dorvonia.protocol.service.UsersService;
import com.dorvonia.protocol.utils.LiteCallback;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class AddPhoneContactActivity extends BaseActivity implements
												View.OnClickListener{
	public static final String TAG = "AddPhoneContactActivity";
	/**
	 * Request code for the EditTextActivity started by toEdit; onActivityResult only acts on
	 * results carrying this code.
	 */
	public static final int REQUEST_CODE_REQEUST_REASON = 0;
	
	private SecondaryTitleBarView titleBar;
	private ExpandableListView elvContact;

	/**
	 * Reference to the activity itself, passed as the Context to ContactManager.
	 */
	private AddPhoneContactActivity context = this;
	private FriendExpandableAdapter expandableAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// elvContact is not assigned in this method, so it must already be set by the time this
		// line runs.
		expandableAdapter = new FriendExpandableAdapter(this);
		elvContact.setAdapter(expandableAdapter);
		
		List<AndroidContact> list = ContactManager.getIntance(context).getContactList();
		// An empty contact list shows the check_permission toast and sends no lookup request at
		// all.
		if (list.size() == 0 ) {
			UserToast.show(getString(R.string.check_permission));
		} else {
			Console.d(TAG, "the list is " + list);
			splitRequest(list);
		}
	}
	
	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_add_phone_contact);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		elvContact = (ExpandableListView) findViewById(R.id.elv_contact);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
	}
	
	@Override
	public void onBackPressed() {
		// Finishes directly instead of going through the default back handling.
		finish();
	}

    @Override
    public void onClick(View v) {
    }
    
	/**
	 * For each contact, scans users for the first one whose origen_mobile equals the contact's
	 * number and stores it as the contact's tag; contacts with no match keep whatever tag they
	 * had. An exception on one user, such as a null origen_mobile, is logged and the scan moves on
	 * to the next user. The cost is contacts times users comparisons, so at most 100 times users
	 * per batch.
	 */
	private void filterContact(List<AndroidContact> contacts, List<MobileUser> users) {
		for (AndroidContact contact : contacts) {
			for (MobileUser user : users) {
				try {
					if (user.origen_mobile.equals(contact.getNumber())) {
						contact.setTag(user);
						// Stops at the first match, so a number listed twice in users tags the
						// contact with the earlier entry.
						break;
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
		}
	}
	
	public void openProfile(Stranger stranger) {
		try {
			Intent intent = new Intent(baseContext, ProfileActivity.class);
			intent.putExtra("user_id", stranger.user_id);
			startActivity(intent);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	/**
	 * Fetches the invite text for the "sms" channel from ShareHelper and then opens an SMS app
	 * addressed to number with that text prefilled in sms_body. The progress shown here is hidden
	 * in both callbacks; a failure is only logged.
	 */
	public void send(final String number) {
		showProgress();
		ShareHelper shareHelper = ShareHelper.getInstance();
		shareHelper.get("sms", new LiteCallback<ScFriendInvite>() {

			@Override
			public void onSuccessed(ScFriendInvite result) {
				hideProgress();
				try {
					// The smsto: scheme carries the recipient, so the composer opens already
					// addressed.
					Uri uri = Uri.parse("smsto:" + number);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra("sms_body", result.text);
					startActivity(intent);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				
			}

			@Override
			public void onFailed(int code, String result) {
				hideProgress();
				Console.d(TAG, "result is " + result);
			}
			
		});
	}
	
	/**
	 * Flushes a batch as soon as it holds 100 contacts (size > 99) and sends the rest at the end.
	 * For example, 250 contacts give requests of 100, 100 and 50, while exactly 200 give two of
	 * 100 and a final empty list that loadUser ignores.
	 */
	private void splitRequest(List<AndroidContact> list) {
		if (null == list || list.isEmpty()) {
			return;
		}
		java.util.List<AndroidContact> temp = new ArrayList<AndroidContact>();
		for (AndroidContact contact : list) {
			temp.add(contact);
			if (temp.size() > 99) {
				loadUser(temp);
				// A fresh list is made rather than clearing the old one, because loadUser's
				// callback keeps and later uses the list it was given.
				temp = new ArrayList<AndroidContact>();
			}
		}
		// Sends the remainder, which may be empty.
		loadUser(temp);
	}
	
	/**
	 * Joins the batch's numbers with commas, so three contacts give "a,b,c", and asks
	 * UsersService.mobile which of them belong to users. On success the matches are attached
	 * through filterContact, and the whole batch, matched or not, is appended to the adapter.
	 */
	private void loadUser(final List<AndroidContact> list) {
		if (null == list || list.isEmpty()) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (AndroidContact contact : list) {
			builder.append(contact.getNumber()).append(",");
		}
		// The list is non-empty here, so the builder ends in one trailing comma, which this
		// removes.
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		Console.d(TAG, "usersMobile " + builder.toString());
		CsUsersMobile cm = new CsUsersMobile();
		cm.user_id = CurrentUser.getId();
		cm.sid = CurrentUser.getSessionId();
		cm.mobiles = builder.toString();
		// Each batch shows its own progress; it is hidden only when the success callback runs.
		showProgress();
		UsersService.mobile(cm, new ServiceCallback<ScUsersMobile>() {

			@Override
			public void onSuccess(ScUsersMobile usersMobile) {
				Console.d(TAG, "usersMobile " + usersMobile);
				hideProgress();
				// When success is false the batch is not added, so those contacts never appear in
				// the list.
				if (usersMobile.success) {
					filterContact(list, usersMobile.users);
					final List<AndroidContact> temp = list;
					runOnUiThread(new Runnable() {
						public void run() {
							expandableAdapter.add(temp);
							expandableAdapter.notifyDataSetChanged();
							// Expands every group after each batch, so groups added by later
							// batches open as well.
							for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
								elvContact.expandGroup(i);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is expected to carry user_id and value, the greeting typed in EditTextActivity.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_CODE_REQEUST_REASON:
					String userId = data.getStringExtra("user_id");
					String value = data.getStringExtra("value");
					addContact(userId, value);
					break;
			}
		}
	}
	
	/**
	 * Opens EditTextActivity for a greeting, prefilled with the hello_friend text formatted with
	 * the current user's nickname. The result returns to onActivityResult as user_id and value.
	 */
	public void toEdit(String userId) {
		try {
			Intent intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("title", getString(R.string.say_hello));
			intent.putExtra("default_value", String.format(getString(R.string.hello_friend), CurrentUser.getUser().getNickname()));
			intent.putExtra("button_text", getString(R.string.send_message));
			startActivityForResult(intent, REQUEST_CODE_REQEUST_REASON);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	/**
	 * Rejects an empty reason with a dialog. Otherwise, on a worker thread, it sends the contact
	 * request through EMContactManager and then stores an invite record for userId, marked as sent
	 * by this user and in APPLYING state. Progress and toasts are switched back to the UI thread.
	 */
	public void addContact(final String userId, final String reason) {
		if (TextUtils.isEmpty(reason)) {
			DialogBuilder.AlertPromptDialogBuilder builder = new DialogBuilder.AlertPromptDialogBuilder(this);
			builder.setMessage(getString(R.string.reason_can_not_be_empty)).show();
			return;
		}
		showProgress(getString(R.string.is_sending_a_request));
		ThreadExecutor.execute(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addContact(userId,reason);
					InviteMessageDao dao = InviteMessageDao.getInstance();
					// Deleting before replace leaves a single stored invite for this user.
					dao.delete(userId);
					InviteMessage invite = new InviteMessage();
					invite.setFrom(userId);
					invite.setGroupId(null);
					invite.setGroupName(null);
					// 1 marks the invite as one this user sent.
					invite.setIsInviteFromMe(1);
					invite.setReason(reason);
					invite.setTime(System.currentTimeMillis());
					invite.setStatus(InviteMessage.InviteMesageStatus.APPLYING);
					dao.replace(invite);
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgress();
							UserToast.show(AddPhoneContactActivity.this, getString(R.string.added));
						}
					});
				} catch (Exception e1) {
					Console.printStackTrace(e1);
					// On failure the progress is hidden and the error is shown; no record is written.
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgress();
							UserToast.show(AddPhoneContactActivity.this, getString(R.string.add_friend_request_failed));
						}
					});
				}
			}
		});
	}

}
