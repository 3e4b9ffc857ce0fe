/*
 * Screen for finding and inviting contacts: a keyword search that opens the first matching user's
 * profile, plus rows for nearby users, phone contacts, and WeChat or QQ invitations. Views are
 * bound in findViewById and wired in setListener, and onClick routes each tap by comparing the
 * view against those fields. Network replies arrive through callbacks and are posted to the UI
 * thread before they touch views or dialogs. A text watcher keeps the clear icon visible only
 * while the search box holds text.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogShareQQ;
import com.dorvonia.gcwds.dialog.DialogShareWechat;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.manager.ShareHelper;
import com.dorvonia.gcwds.share.ShareQQHelper;
import com.dorvonia.gcwds.share.ShareWechatHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsUserSearch;
import com.dorvonia.protocol.message.ScFriendInvite;
import com.dorvonia.protocol.message.ScUserSearch;
import com.dorvonia.protocol.message.UserItem;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.LiteCallback;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.umeng.analytics.MobclickAgent;

public class AddContactActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "AddContactActivity";

	private SecondaryTitleBarView titleBar;

	private EditText etSearch;
	private ImageView ivClear;

	private RelativeLayout rlNearby;
	private RelativeLayout rlContact;
	private RelativeLayout rlWechat;
	private RelativeLayout rlQq;

	private Button buttonSearch;

	/**
	 * On create activity.
	 * 
	 * @param savedInstanceState
	 *            Saved instance of current state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// etSearch is assigned only in findViewById, so that hook must already have run during
		// super.onCreate, or this line throws.
		etSearch.setHint(getString(R.string.user_search_prompt));

		// The same shared instance is queried later by the WeChat and QQ rows in onClick.
		ShareHelper shareHelper = ShareHelper.getInstance();
		shareHelper.prepare();
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_add_contact);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);

		etSearch = (EditText) findViewById(R.id.et_search_content);
		ivClear = (ImageView) findViewById(R.id.search_clear);

		rlNearby = (RelativeLayout) findViewById(R.id.layout_nearby);
		rlContact = (RelativeLayout) findViewById(R.id.layout_contact);
		rlWechat = (RelativeLayout) findViewById(R.id.layout_wechat);
		rlQq = (RelativeLayout) findViewById(R.id.layout_qq);
		buttonSearch = (Button) findViewById(R.id.button_search);
	}

	@Override
	public void setListener() {
		// The title bar's left button acts like the back key, which just finishes this screen.
		titleBar.setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}

		});
		etSearch.addTextChangedListener(new AddContactTextWatcher());

		rlNearby.setOnClickListener(this);
		rlContact.setOnClickListener(this);
		rlWechat.setOnClickListener(this);
		rlQq.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		buttonSearch.setOnClickListener(this);
	}

	/**
	 * Only the first user in the result is opened, by passing its id to the profile screen; an
	 * empty list shows a not-found toast instead. Any exception, such as a null user list, is
	 * logged rather than crashing the screen.
	 */
	private void showUser(ScUserSearch userSearch) {
		try {
			if (userSearch.users.size() == 0) {
				UserToast.show(getString(R.string.not_found));
			} else {
				final UserItem uitem = userSearch.users.get(0);
				Intent intent = new Intent(AddContactActivity.this,
						ProfileActivity.class);
				intent.putExtra("user_id", uitem.user_id);
				startActivity(intent);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}

	}

	/**
	 * Sends a keyword search tagged with the current session id and user id. Null or empty text
	 * shows the prompt toast and sends nothing, but text of a single space counts as non-empty and
	 * is searched.
	 */
	private void searchContact(String text) {
		if (text != null && text.length() != 0) {
			CsUserSearch in = new CsUserSearch();
			in.setKeyword(text);
			in.setSid(CurrentUser.getSessionId());
			in.setUserId(CurrentUser.getId());

			// The progress dialog shown here is hidden only in onFinish, which is posted to the UI
			// thread just like the success result.
			showProgress(getString(R.string.finding_please_wait) + "...");
			UserService.search(in, new ServiceCallback<ScUserSearch>() {

				@Override
				public void onFinish() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgress();
						}
					});
				}

				@Override
				public void onSuccess(final ScUserSearch userSearch) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showUser(userSearch);
						}
					});
				}

			});
		} else {
			UserToast.show(this, getString(R.string.user_search_prompt));
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * On button click event handler.
	 * 
	 * @param v
	 *            Clicked view
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the bound fields, so each branch handles exactly
		// one row or button.
		if (v == buttonSearch) {
			String text = etSearch.getText().toString();
			searchContact(text);
		} else if (v == rlNearby) {

			Intent i = new Intent(AddContactActivity.this, NearByActivity.class);
			startActivity(i);

		} else if (v == rlContact) {

			// Logs an analytics event whose key names the tapped row, then opens the next screen.
			MobclickAgent.onEvent(this, "add_contact_friend");

			Intent i = new Intent(AddContactActivity.this,
					AddPhoneContactActivity.class);
			startActivity(i);
		} else if (v == rlWechat) {

			MobclickAgent.onEvent(this, "add_wechat_friend");

			ShareHelper shareHelper = ShareHelper.getInstance();
			// The invite text, link and icon come from the shared helper for the weixin channel,
			// and the dialog is built only when that lookup reports success.
			shareHelper.get("weixin",
					new LiteCallback<ScFriendInvite>() {

						@Override
						public void onSuccessed(final ScFriendInvite mInvite) {
							// the reply may come on the HTTP worker thread: the dialog is built on the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
							Console.d(TAG, "wechat share invite is " + mInvite);
							ShareWechatHelper wechatHelper = new ShareWechatHelper(
									AddContactActivity.this);
							wechatHelper
									.setTitle(getString(R.string.master_invite));
							wechatHelper.setSummary(mInvite.text);
							wechatHelper.setUrl(mInvite.url);
							wechatHelper.setIcon(mInvite.icon);

							DialogShareWechat shareWechat = new DialogShareWechat(
									AddContactActivity.this);
							shareWechat.setWechatHelper(wechatHelper);
							shareWechat.show();
								}
							});
						}

					});

		} else if (v == rlQq) {
			MobclickAgent.onEvent(this, "add_qq_friend");

			ShareHelper shareHelper = ShareHelper.getInstance();
			// Same flow as the WeChat row, but it uses the qq channel, the QQ share helper and the
			// QQ dialog.
			shareHelper.get("qq",
					new LiteCallback<ScFriendInvite>() {

						@Override
						public void onSuccessed(final ScFriendInvite mInvite) {
							// the reply may come on the HTTP worker thread: the dialog is built on the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
							Console.d(TAG, "qq share invite is " + mInvite);
							ShareQQHelper qqHelper = new ShareQQHelper(
									AddContactActivity.this);
							qqHelper.setTitle(getString(R.string.master_invite));
							qqHelper.setSummary(mInvite.text);
							qqHelper.setUrl(mInvite.url);
							qqHelper.setIcon(mInvite.icon);

							DialogShareQQ dialog = new DialogShareQQ(
									AddContactActivity.this);
							dialog.setShareQQHelper(qqHelper);
							dialog.show();
								}
							});
						}

					});

		} else if (v == ivClear) {
			// Empties the search box and hides the clear icon; the watcher then keeps the icon
			// hidden until text is typed again.
			etSearch.setText("");
			v.setVisibility(View.GONE);
		}
	}

	class AddContactTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// TextUtils.isEmpty treats both null and zero-length text as empty. The icon therefore
			// appears after the first typed character and hides once the box is emptied.
			if (TextUtils.isEmpty(s)) {
				ivClear.setVisibility(View.GONE);
			} else {
				ivClear.setVisibility(View.VISIBLE);
			}
		}

	}
}
