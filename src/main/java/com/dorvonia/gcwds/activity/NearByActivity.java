/*
 * Shows nearby users fetched from the server for the current location, with an optional panel that
 * filters by sex and leader role. onCreate asks for one location fix. The listener stores that fix
 * in bdLocation and calls reloadDataFromServer, which sends the committed filters, the coordinates
 * and the region names, then replaces the list contents on success. The filter panel edits draft
 * copies (sex2, isLeader2), which become the committed filters (sex, isLeader) only when Search is
 * pressed; the new query then reuses the stored fix. Tapping a row opens that user's profile.
 */
package com.dorvonia.gcwds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.NearByAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.dorvonia.gcwds.manager.LocationManager;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.protocol.message.CsUserNearby;
import com.dorvonia.protocol.message.ScUserNearby;
import com.dorvonia.protocol.message.Sex;
import com.dorvonia.protocol.message.Stranger;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class NearByActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "NearByActivity";

	// title bar
	private SecondaryTitleBarView titleBar;

	private LinearLayout llSearchLine;
	private ListView listView;

	private TextView tvSexAll;
	private TextView tvSexMan;
	private TextView tvSexWoman;
	private TextView tvRoleAll;
	private TextView tvRoleLeader;
	private TextView tvRollMember;

	private Button btCancel;
	private Button btSearch;

	// 搜索参数
	private Sex sex = Sex.unknown;
	/**
	 * Draft sex chosen while the panel is open; the Search button copies it into sex, and Cancel
	 * discards it.
	 */
	private Sex sex2 = Sex.unknown;

	/**
	 * Leader filter sent to the server: -1 means any, 1 means leader and 0 means member, matching
	 * the three role cells handled in onClick.
	 */
	private int isLeader = -1;
	private int isLeader2 = -1;

	private NearByAdapter adapter;
	private List<Stranger> data = new ArrayList<Stranger>();

	/**
	 * True while the filter panel is visible; showPanel uses it to decide whether to reload the
	 * drafts from the committed filters.
	 */
	boolean showing_search = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter wraps data itself, so results reach the screen through clear/addAll on that
		// list followed by notifyDataSetChanged.
		adapter = new NearByAdapter(this, 1, data);

		// listView is used here, so findViewById must already have assigned it before this line
		// runs.
		listView.setDivider(getResources().getDrawable(R.color.divider_line));
		listView.setDividerHeight(UnitHelper.dip2px(this, 0.5f));
		listView.setAdapter(adapter);

		showProgress("正在定位");
		// Cancelling the locating wait leaves the screen, because nothing can be listed without a
		// fix.
		setProgressCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NearByActivity.this.finish();
			}
		});

		// Registers locationListener for a fix; onStop removes it again.
		LocationManager.getInstance().get(locationListener);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_nearby);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		titleBar.showRightText();

		llSearchLine = (LinearLayout) findViewById(R.id.serch_line);
		listView = (ListView) findViewById(R.id.listView);

		tvSexAll = (TextView) findViewById(R.id.allsex);
		tvSexMan = (TextView) findViewById(R.id.sex_man);
		tvSexWoman = (TextView) findViewById(R.id.sex_woman);

		tvRoleAll = (TextView) findViewById(R.id.allleader);
		tvRoleLeader = (TextView) findViewById(R.id.leader_is);
		tvRollMember = (TextView) findViewById(R.id.leader_no);

		btCancel = (Button) findViewById(R.id.cancelButton);
		btSearch = (Button) findViewById(R.id.searchButton);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NearByActivity.this.finish();
			}
		});
		titleBar.setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showing_search)
					showPanel();
				else
					hidePanel();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Any exception, such as a position outside data, is logged instead of
					// crashing the click.
					Stranger user = data.get(position);
					Intent intent = new Intent(baseContext, ProfileActivity.class);
					intent.putExtra("user_id", user.user_id);
					startActivity(intent);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
		});
		btSearch.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		tvSexAll.setOnClickListener(this);
		tvSexMan.setOnClickListener(this);
		tvSexWoman.setOnClickListener(this);
		tvRoleAll.setOnClickListener(this);
		tvRoleLeader.setOnClickListener(this);
		tvRollMember.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocationManager.getInstance().removeListener(locationListener);
	}

	private LocationListener locationListener = new LocationListener();

	class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix ends the wait with an error dialog and sends no query; bdLocation is left
			// unchanged.
			if (location == null) {
				hideProgress();
				showDialog("定位失败");
				return;
			}
			// Kept so that the Search button can query again with the same fix without locating
			// again.
			bdLocation = location;
			hideProgress();
			reloadDataFromServer(location);
		}

	}

	private BDLocation bdLocation;

	private void reloadDataFromServer(BDLocation location) {
		// Guards the Search path, which passes bdLocation even when no fix has ever been received.
		if (location == null)
			return;

		CsUserNearby in = new CsUserNearby();
		in.setUserId(CurrentUser.getId());
		in.setSid(CurrentUser.getSessionId());
		// Sends only the committed filters, never the drafts, so choices not yet confirmed with
		// Search do not affect the query.
		in.setIsLeader(isLeader);
		in.setSex(sex);

		in.setLat(location.getLatitude());
		in.setLng(location.getLongitude());

		in.setProvince(location.getProvince());
		in.setCity(location.getCity());
		in.setCounty(location.getDistrict());

		showProgress("正在查找附近的人，请稍候...");
		// Replaces the locating cancel listener; cancelling this wait also finishes the activity.
		setProgressCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NearByActivity.this.finish();
			}
		});

		UserService.nearby(in, new ServiceCallback<ScUserNearby>() {
			@Override
			public void onFinish() {
				hideProgress();
			}

			@Override
			public void onSuccess(ScUserNearby o) {
				hideProgress();
				// Only a positive success code replaces the list. Any other code shows the same
				// failure dialog as a network error, by calling onFail with null arguments, which
				// onFail does not read.
				if (o.success > 0) {
					data.clear();
					data.addAll(o.users);

					// Posting to the UI thread lets the refresh run correctly on whichever thread
					// delivers the callback.
					NearByActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				} else
					onFail(null, null, null);
			}

			@Override
			public void onFail(String url, ProtocolException ex, String result) {
				showDialog("获取舞友信息失败");
			}
		});

	}

	private void showPanel() {
		llSearchLine.setVisibility(View.VISIBLE);

		// Drafts are reloaded from the committed filters only when the panel opens; when onClick
		// repaints an already open panel, they keep the pending choice. Example: open the panel
		// with sex unknown and tap woman, so sex2 becomes female and the repaint keeps female.
		// Cancel and reopen, and sex2 is reset to unknown.
		if (!showing_search) {
			sex2 = sex;
			isLeader2 = isLeader;
		}
		showing_search = true;
		// Each row has three cells: All on the left, a middle cell (woman or leader) and a right
		// cell (man or member). Every cell is first reset to off, then the selected one is turned
		// on with the style for its position.
		setLeftOff(tvSexAll);
		setLeftOff(tvRoleAll);
		setOff(tvSexWoman);
		setOff(tvRoleLeader);
		setRightOff(tvSexMan);
		setRightOff(tvRollMember);

		if (sex2 == Sex.female) {
			setOn(tvSexWoman);
			setLeftOff(tvSexAll);
			setRightOff(tvSexMan);
		} else if (sex2 == Sex.male) {
			setRightOn(tvSexMan);
			setOff(tvSexWoman);
			setLeftOff(tvSexAll);
		} else {
			setLeftOn(tvSexAll);
			setRightOff(tvSexMan);
			setOff(tvSexWoman);
		}

		if (isLeader2 == 1) {
			setOn(tvRoleLeader);
			setLeftOff(tvRoleAll);
			setRightOff(tvRollMember);
		} else if (isLeader2 == 0) {
			setRightOn(tvRollMember);
			setOff(tvRoleLeader);
			setLeftOff(tvRoleAll);
		} else {
			setLeftOn(tvRoleAll);
			setOff(tvRoleLeader);
			setRightOff(tvRollMember);
		}
	}

	/**
	 * Middle cells use flat background colours; the end cells use the rounded left and right
	 * drawables below.
	 */
	private void setOn(TextView tv) {
		tv.setBackgroundColor(Color.parseColor("#d8d8d8"));

	}

	private void setOff(TextView tv) {
		tv.setBackgroundColor(Color.parseColor("#ffffff"));
	}

	private void setLeftOn(TextView tv) {
		tv.setBackgroundResource(R.drawable.corners_bg_nearby_left);
	}

	private void setLeftOff(TextView tv) {
		tv.setBackgroundResource(R.drawable.corners_bg_nearby_left_off);
	}

	private void setRightOn(TextView tv) {
		tv.setBackgroundResource(R.drawable.corners_bg_nearby_right);
	}

	private void setRightOff(TextView tv) {
		tv.setBackgroundResource(R.drawable.corners_bg_nearby_right_off);
	}

	private void hidePanel() {
		// Drafts are left as they are; showPanel overwrites them the next time the panel opens.
		llSearchLine.setVisibility(View.GONE);
		showing_search = false;

	}

	@Override
	public void onClick(View v) {
		// Option cells only change a draft and then fall through to showPanel, which repaints the
		// highlight. Search and Cancel return early, so the panel stays closed.
		switch (v.getId()) {
			case R.id.allsex:
				sex2 = Sex.unknown;
				break;
			case R.id.sex_woman:
				sex2 = Sex.female;
				break;
			case R.id.sex_man:
				sex2 = Sex.male;
				break;
			case R.id.allleader:
				isLeader2 = -1;
				break;
			case R.id.leader_is:
				isLeader2 = 1;
				break;
			case R.id.leader_no:
				isLeader2 = 0;
				break;
			case R.id.searchButton:
				// Commits the drafts, closes the panel and queries again with the stored fix; if
				// no fix was ever received, reloadDataFromServer skips the query.
				sex = sex2;
				isLeader = isLeader2;
				hidePanel();
				reloadDataFromServer(bdLocation);
				return;
			case R.id.cancelButton:
				hidePanel();
				return;
		}
		showPanel();
	}

	private void showDialog(String msg) {
		new DialogBuilder.AlertPromptDialogBuilder(NearByActivity.this).setMessage(msg).show();
	}

}
