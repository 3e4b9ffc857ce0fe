/*
 * Shows the user's chat groups in a list with a count; tapping one sends its group id to
 * MainActivity as a group-chat jump and closes this screen. initData fills the shared groupList
 * from the groups held locally, then LoadGroupsTask loads again in the background and swaps the
 * list contents on the UI thread. GlobalStatus.checkGroup decides whether that background pass
 * reads local groups or asks the server, and it is set only after a server fetch returns at least
 * one group.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.GroupAdapter;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity {

	public static final String TAG = "GroupActivity";

	private SecondaryTitleBarView titleBar;
	private ListView lvGroup;
	private GroupAdapter groupAdapter;
	private TextView tvGroupSum;
	private LoadGroupsTask loader;
	/**
	 * GroupAdapter is built on this same list instance, so the list is changed in place and never
	 * reassigned; notifyDataSetChanged is then enough to refresh the view.
	 */
	private List<EMGroup> groupList = new ArrayList<EMGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		lvGroup = (ListView) findViewById(R.id.lv_group);
		tvGroupSum = (TextView) findViewById(R.id.tv_group_sum);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_group);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 结束当前页
				GroupActivity.this.finish();
			}

		});

		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A failed item lookup or launch only logs its trace, and the screen still
				// finishes below.
				try {
					Intent intent = new Intent(baseContext, MainActivity.class);
					intent.putExtra("bundle_jump", "ChatActivity");
					intent.putExtra("chat_type", "GroupChat");
					intent.putExtra("your_id",
							groupAdapter.getItem(position)
									.getGroupId());
					startActivity(intent);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}

				GroupActivity.this.finish();
			}

		});
	}

	/**
	 * Called right after super.onCreate and dereferences lvGroup, so the views must already be
	 * bound by then.
	 */
	private void initData() {
		groupAdapter = new GroupAdapter(this, groupList);
		lvGroup.setDivider(getResources().getDrawable(R.color.divider_line));
		lvGroup.setDividerHeight(UnitHelper.dip2px(this, 0.35f));
		lvGroup.setAdapter(groupAdapter);

		// Local groups show at once, before the background load; tvGroupSum stays unset until the
		// task posts its result.
		groupList.addAll(EMGroupManager.getInstance().getAllGroups());

		loader = new LoadGroupsTask();
		loader.execute();
	}

	class LoadGroupsTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				List<EMGroup> groups;
				// Once the server has returned groups, later openings read the local copy instead
				// of the network. An empty server result leaves the flag false, so the next
				// opening asks the server again.
				if (GlobalStatus.checkGroup) {
					groups = EMGroupManager.getInstance().getAllGroups();
				} else {
					groups = EMGroupManager.getInstance().getGroupsFromServer();
					if (!groups.isEmpty()) {
						GlobalStatus.checkGroup = true;
					}
				}

				Console.d(TAG, "groups is " + groups);
				Console.d(TAG, "groups size is " + groups.size());
				final List<EMGroup> loaded = groups;
				// The adapter's backing list and tvGroupSum are views' data, so they are changed
				// only on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						groupList.clear();
						groupList.addAll(loaded);
						if (groupAdapter != null)
							groupAdapter.notifyDataSetChanged();

						// The group_sum format gets the list size, for example 3 when three groups
						// loaded.
						tvGroupSum.setText(String.format(
								getString(R.string.group_sum),
								groupList.size()));
					}

				});
			} catch (Exception e) {
				// On failure the locally loaded list stays shown and the count is not set.
				Console.printStackTrace(e);
			}

			return null;
		}

	}

}
