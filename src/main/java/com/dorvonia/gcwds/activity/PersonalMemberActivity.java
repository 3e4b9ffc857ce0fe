/*
 * Shows one chat partner, whose id comes from the launching intent, in a grid followed by an add
 * tile. Tapping the partner opens their profile. Tapping the add tile opens a contact picker, and
 * a non-empty result creates a private group on a worker thread, then opens it through
 * MainActivity. The clear button wipes the conversation with the partner after confirmation and
 * sets a flag that makes back navigation go to MainActivity instead of just finishing.
 */
package com.dorvonia.gcwds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.view.ExpandGridView;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PersonalMemberActivity extends BaseActivity {

	public static final String BUNDLE_USER_ID = "user_id";

	/**
	 * Sent with the picker launch and checked again in onActivityResult, so only the picker's
	 * result leads to group creation.
	 */
	public static final int REQUEST_CODE_SELECT = 1;

	private SecondaryTitleBarView titleBar;
	private ExpandGridView gridview;
	private GridAdapter adapter;

	private Button buttonClear;

	/**
	 * Set only after a confirmed clear; onBackPressed reads it to choose where to go.
	 */
	private boolean cleared = false;
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the id is missing, processIntent has already finished the activity, so the grid
		// gets no adapter.
		if (processIntent()) {
			initData();
		}
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		gridview = (ExpandGridView) findViewById(R.id.gridview);
		buttonClear = (Button) findViewById(R.id.button_clear);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_single_member);
	}

	@Override
	public void setListener() {
		buttonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation message formats the partner's display name, looked up from the
				// same intent extra that processIntent stored in userId.
				new DialogBuilder.AlertConfirmDialogBuilder(PersonalMemberActivity.this)
						.setMessage(
								String.format(
										getResources().getString(
												R.string.sure_to_empty_chat_record),
										UserManager.getInstance()
												.getUser(
														getIntent()
																.getStringExtra(
																		BUNDLE_USER_ID))
												.getDisplayName()))
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										EMChatManager.getInstance()
												.clearConversation(userId);

										UserToast.show("清除聊天记录成功");

										// From here on, back navigation starts MainActivity.
										cleared = true;

									}
								}).show();
			}
		});
		titleBar.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * An absent or empty extra shows a toast, finishes the activity and returns false; otherwise
	 * it keeps the id in userId.
	 */
	private boolean processIntent() {
		userId = getIntent().getStringExtra(BUNDLE_USER_ID);
		if (TextUtils.isEmpty(userId)) {
			UserToast.show("查看详情失败");
			finish();
			return false;
		}
		return true;
	}

	private void initData() {

		// Holds only the partner id. The adapter reports one extra position, so position 0 is the
		// partner and position 1 is the add tile. The same list is later passed to the picker as
		// its preselected values.
		final ArrayList<String> list = new ArrayList<String>();
		list.add(userId);

		adapter = new GridAdapter(this, list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 不是添加按钮
				if (position < parent.getAdapter().getCount() - 1) {
					// 跳转到个人信息
					Intent intent = new Intent(PersonalMemberActivity.this,
							ProfileActivity.class);
					// With one user the count is 2, so only position 0 passes the earlier check
					// and opens the profile; its item is the partner id.
					intent.putExtra(BUNDLE_USER_ID, (String) parent
							.getAdapter().getItem(position));
					startActivity(intent);
				} else {// 是添加按钮
						// 跳转到选人
					Intent intent = new Intent(PersonalMemberActivity.this,
							SelectContactsActivity.class);
					intent.putExtra("title",
							"建立群组");
					intent.putExtra(SelectRecentContactsActivity.BUNDLE_FILTER, SelectRecentContactsActivity.FILTER_FRIEND);
					// The picker limit grows with the list, so with one preselected user it is 1 +
					// 5 = 6.
					intent.putExtra(
							"max_count",
							list.size() + 5);
					intent.putStringArrayListExtra(
							"default_values",
							list);
					startActivityForResult(intent, REQUEST_CODE_SELECT);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT) {
			ArrayList<String> list = data
					.getStringArrayListExtra("values");
			// An empty selection creates nothing.
			if (list.size() != 0)
				createGroup(list);
		}
	}

	private void createGroup(final ArrayList<String> values) {
		showProgress("正在创建群聊...");
		// The group creation runs off the UI thread, and every branch hides the progress shown
		// just above.
		new Thread(new Runnable() {
			@Override
			public void run() {

				EMGroup group;
				// The 2 counts the partner and the current user, who are added below. Against the
				// 200 member cap, 198 picked gives 200 and is allowed, while 199 gives 201 and is
				// rejected.
				if (values.size() + 2 > 200) {
					hideProgress();
					UserToast.show("选择人数超出了限制，请重新选择");
				} else if (values.size() < 1) {
					hideProgress();
					UserToast.show("没有选择其他人，无法创建群聊");
				} else {
					// 群聊名称
					User user = UserManager.getInstance().getUser(userId, false);
					if (user == null) {
						hideProgress();
						UserToast
								.show("软件出错了，请重新再试。原因: " + "当前聊天用户不存在");
						return;
					}

					String groupString = CurrentUser.getUser().getNickname()
							+ "、" + user.getDisplayName();

					EMGroupManager instance = EMGroupManager.getInstance();
					// Each insert goes at index 0, so the current user ends up first, the partner
					// second and the picked users after them.
					values.add(0, userId);
					values.add(0, CurrentUser.getId());
					String desc = "";
					try {
						// The arguments are the joined name, an empty description, all member ids,
						// a true flag and a 200 member cap.
						group = instance.createPrivateGroup(groupString,
								desc, values.toArray(new String[0]), true, 200);
						hideProgress();

						// 跳转到群聊界面
						Intent intent = new Intent(
								PersonalMemberActivity.this,
								MainActivity.class);
						// MainActivity is asked to jump to a group chat for the newly created
						// group's id.
						intent.putExtra("bundle_jump", "ChatActivity");
						intent.putExtra("chat_type",
								"GroupChat");
						intent.putExtra("your_id",
								group.getGroupId());
						startActivity(intent);
					} catch (EaseMobException e) {
						hideProgress();
						UserToast.show("软件出错了，请重新再试。原因: "
								+ "创建群聊失败");
					}
				}
			}
		}).start();
	}

	private class GridAdapter extends ArrayAdapter<String> {

		private DisplayImageOptions options;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public GridAdapter(Context context, ArrayList<String> objects) {
			super(context, 1, objects);

			// Every avatar in the grid uses the same rounded display options, built once per
			// adapter.
			options = ImageLoaderHelper.getInstance().getRoundedOptions(
					context, 5);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder stored as the row's
			// tag, so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.layout_group_member_grid, parent, false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 最后一项为添加按钮
			if (position == getCount() - 1) {
				// The last position has no backing item, so it shows the add drawable with an
				// empty label.
				holder.textView.setText("");
				holder.imageView.setImageResource(R.drawable.selector_member_add);
			} else {
				// Each item is a user id, resolved through UserManager for its name and thumbnail.
				User user = UserManager.getInstance().getUser(getItem(position));

				holder.textView.setText(user.getDisplayName());
				imageLoader.displayImage(user.getThumbUrl(), holder.imageView,
						options);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// The extra position is the trailing add tile.
			return super.getCount() + 1;
		}

	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public void onBackPressed() {
		// If the history was cleared, MainActivity is started; otherwise the activity simply
		// finishes.
		if (cleared) {
			// 跳转到主界面
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}
}
