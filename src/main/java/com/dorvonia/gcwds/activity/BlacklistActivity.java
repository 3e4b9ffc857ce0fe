/*
 * Shows the users on the chat SDK's blacklist and lets the user remove them through a long-press
 * context menu. onStart rebuilds the list each time the screen becomes visible, turning each
 * blacklisted id into a User from UserManager. Tapping a row opens that user's profile. The menu
 * item asks EaseMobLogic to remove the user and drops them from the adapter when it succeeds.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.ContactAdapter;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.listener.LoadUserListener;
import com.dorvonia.gcwds.manager.EaseMobLogic;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity {

	private ListView lvUser;

	private SecondaryTitleBarView titleBar;
	
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// titleBar is not assigned in this method, so it must already be set when this line runs.
		titleBar.hideRightImage();
		
		registerForContextMenu(lvUser);//注册上下文菜单
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_blacklist);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		lvUser = (ListView) findViewById(R.id.lv_user);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					User user = adapter.getItem(position);
					Intent intent = new Intent(BlacklistActivity.this, ProfileActivity.class);
					intent.putExtra("user_id", user.getId());
					startActivity(intent);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
			
		});
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Runs on every return to the screen, so the list reflects changes made elsewhere. The first
	 * call creates the adapter and later calls replace its contents.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		List<User> list = getBlacklist();
		if (null == adapter) {
			adapter = new ContactAdapter(this, list);
			lvUser.setAdapter(adapter);
		} else {
			adapter.clear();
			adapter.add(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A single item, with group, id and order all 0.
        MenuItem item = menu.add(0, 0, 0, getString(R.string.remove_from_blacklist));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final MenuItem menuItem) {
				// When offline it returns false before any progress is shown or any request is
				// sent.
				if (!NetworkHelper.isNetworkConnected()) {
					UserToast.show(BlacklistActivity.this, getString(R.string.network_unavailable));
					return false;
				}
				showProgress();
				// The row comes from the long-pressed item's menu info position.
				User user = adapter.getItem(((AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo()).position);
				EaseMobLogic easeMobLogic = EaseMobLogic.getInstance();
				easeMobLogic.removeFromBlacklist(user.getId(), new LoadUserListener() {

					@Override
					public void onSuccess(User user) {
						// Removes the User passed back by the listener, which shadows the local
						// user variable of the same name.
						adapter.remove(user);
						adapter.notifyDataSetChanged();
						runOnUiThread(new Runnable() {
							public void run() {
								hideProgress();
							}
						});
					}

					@Override
					public void onFail(String id) {
						runOnUiThread(new Runnable() {
							public void run() {
								hideProgress();
							}
						});
					}
				});
				return true;
			}
		});
    }

	/**
	 * Ids with no User known to UserManager are skipped. If any step throws, the users collected
	 * so far are returned, possibly none.
	 */
	private List<User> getBlacklist() {
		List<User> list = new ArrayList<User>();
		try {
			List<String> ids = EMContactManager.getInstance().getBlackListUsernames();
			
			for (String id : ids) {
				User user = UserManager.getInstance().getUser(id);
				if (null != user) {
					list.add(user);
				}
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		
		return list;
	}
}
