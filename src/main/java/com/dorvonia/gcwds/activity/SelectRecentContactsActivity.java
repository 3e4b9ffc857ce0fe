/*
 * Lets the user pick recent contacts or groups and returns their ids to the caller as a string
 * list under BUNDLE_VALUES. onCreate reads the intent extras, builds the adapter over list,
 * attaches header and adapter, sets the title bar, then builds a SelectFactory on a worker thread.
 * When that completes, loadData fills list1 from factory.query and posts MSG_REFRESH, and the
 * main-thread handler copies list1 into list under the same lock before notifying the adapter. In
 * single mode a tap finishes at once; otherwise the title-bar button returns the adapter's
 * selection. Finishing can pass through a confirm dialog listing the chosen names.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.GroupedContactAdapter;
import com.dorvonia.gcwds.adapter.select.SelectFactory;
import com.dorvonia.gcwds.adapter.select.SelectItem;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.executor.UIExecutor;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.StringUtil;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.ButtonTitleBarView;
import com.dorvonia.gcwds.view.SearchBarView;
import com.dorvonia.gcwds.widget.UserToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectRecentContactsActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "SelectRecentContactsActivity";

	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_DEFAULT_VALUES = "default_values";
	public static final String BUNDLE_VALUES = "values";
	public static final String BUNDLE_FILTER = "filter";
	public static final String BUNDLE_MAX = "max_count";
	public static final String BUNDLE_CONFIRM_MESSAGE = "confirm_message";

	/**
	 * Bit flags combined with OR; the default filter of FRIEND | GROUP is 3, and a caller may add
	 * FILTER_STRANGER (4) for 7.
	 */
	public static final int FILTER_FRIEND = 1;
	public static final int FILTER_GROUP = 2;
	public static final int FILTER_STRANGER = 4;

	protected ButtonTitleBarView titleBar;
	protected SearchBarView searchBar;
	protected ListView lvContacts;

	protected String title = "选择";
	protected ArrayList<String> default_values;
	protected ArrayList<String> values;
	protected String query = "";
	protected GroupedContactAdapter adapter;
	protected SelectFactory factory;
	/**
	 * A maxCount of 1 puts the screen in single mode, where a tap returns immediately.
	 */
	protected int maxCount = 1;
	/**
	 * Number shown in the limit toast: maxCount minus the preselected ids, e.g. max 10 with 3
	 * defaults gives 7; if the defaults reach or pass maxCount it stays 5.
	 */
	protected int singleLimits = 5;
	protected int filter = FILTER_FRIEND | FILTER_GROUP;
	protected boolean single = true;
	/**
	 * list is what the adapter shows and is changed only in the handler; list1 is the staging copy
	 * filled by loadData, and its monitor guards both.
	 */
	protected ArrayList<SelectItem> list = new ArrayList<SelectItem>();
	protected ArrayList<SelectItem> list1 = new ArrayList<SelectItem>();
	protected View viewSelectFromContact;
	protected TextView tvSelectFromContacts;
	/**
	 * When false, no header is inflated, so tvSelectFromContacts stays null and loadData skips its
	 * visibility toggle.
	 */
	protected boolean addHeader = true;

	protected static final int MSG_REFRESH = 1;
	protected static final int REQUEST_CODE_SELECT_CONTACTS = 1;

	/**
	 * Bound to the main looper, so the adapter is notified on the UI thread whichever thread
	 * called refresh.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			if (MSG_REFRESH == msg.what) {
				synchronized (list1) {
					list.clear();
					list.addAll(list1);
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	private String confirm_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processIntent();
		initAdapter();
		initData();
		refreshTitleBar();
		initFactory();
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_select_recent_contacts);
	}

	@Override
	public void findViewById() {
		titleBar = (ButtonTitleBarView) findViewById(R.id.title_bar);
		searchBar = (SearchBarView) findViewById(R.id.search_bar);
		lvContacts = (ListView) findViewById(R.id.lv_contacts);
		if (addHeader) {
			viewSelectFromContact = View.inflate(this, R.layout.layout_select_contact_header, null);
			tvSelectFromContacts = (TextView) viewSelectFromContact.findViewById(R.id.tv_select_from_contacts);
		}

	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failFinish();
			}
		});
		titleBar.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// values is rebuilt from the current selection each time; an empty selection
				// leaves the screen open.
				values.clear();
				values.addAll(adapter.getSelected());
				if (!values.isEmpty()) {
					successFinish();
				}
			}
		});
		searchBar.addTextWatcher(new SelectTextWatcher());
		lvContacts.setOnItemClickListener(new SelectOnItemClickListener());
		lvContacts.setOnTouchListener(new SelectOnTouchListener());
		if (addHeader) {
			viewSelectFromContact.setOnClickListener(this);
		}
	}

	protected void processIntent() {
		Intent intent = getIntent();
		values = new ArrayList<String>();

		String titleExtra = intent.getStringExtra(BUNDLE_TITLE);
		if (!TextUtils.isEmpty(titleExtra)) {
			title = titleExtra;
		}
		// getIntExtra yields 0 when absent; zero or negative keeps maxCount at 1, which makes
		// single true.
		int maxValue = intent.getIntExtra(BUNDLE_MAX, 0);
		if (maxValue > 0) {
			maxCount = maxValue;
		}
		single = maxCount == 1;
		int filterValue = intent.getIntExtra(BUNDLE_FILTER, 0);
		if (filterValue > 0) {
			filter = filterValue;
		}
		Console.d(TAG, "filter is " + filter);
		default_values = intent.getStringArrayListExtra(BUNDLE_DEFAULT_VALUES);
		if (default_values == null) {
			default_values = new ArrayList<String>();
		}
		// Only a positive remainder replaces singleLimits.
		if (maxCount - default_values.size() > 0) {
			singleLimits = maxCount - default_values.size();
		}
		confirm_message = intent.getStringExtra(BUNDLE_CONFIRM_MESSAGE);
	}

	protected void initAdapter() {
		// The adapter gets the same list instance the handler refills, so notifyDataSetChanged is
		// enough to show new rows; SelectOnChanged keeps the title-bar count current.
		adapter = new GroupedContactAdapter(this, 1, list, single, default_values, maxCount, new SelectOnChanged());
	}

	protected void initData() {
		if (addHeader) {
			// Header is added before setAdapter and marked not selectable, so it shifts item
			// positions but never reaches onItemClick.
			lvContacts.addHeaderView(viewSelectFromContact, null, false);
		}
		lvContacts.setAdapter(adapter);
	}

	protected void initFactory() {
		showProgress(getString(R.string.loading_contacts));
		ThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// factory stays null until this worker thread builds it; on failure only the
				// progress is hidden and the list stays empty.
				factory = new SelectFactory(filter, SelectFactory.SOURCE_FROM_CONVERSATION, false, new CompleteListener() {
					@Override
					public void onSuccess() {
						UIExecutor.post(new Runnable() {
							@Override
							public void run() {
								loadData();
								hideProgress();
							}
						});
					}

					@Override
					public void onFail(String message) {
						UIExecutor.post(new Runnable() {
							@Override
							public void run() {
								hideProgress();
							}
						});
					}
				});
			}
		});
	}

	protected void refreshTitleBar() {
		if (single) {
			titleBar.hideRightButton();
		} else {
			// e.g. 3 selected gives "选择(3)" with the button enabled; 0 disables it.
			int size = adapter.getSelected().size();
			if (size > 0) {
				titleBar.setRightButtonText("选择(" + size + ")");
				titleBar.setButtonEnable(true);
			} else {
				titleBar.setRightButtonText("选择");
				titleBar.setButtonEnable(false);
			}
		}
	}

	protected void loadData() {
		synchronized (list1) {
			list1.clear();
			if (tvSelectFromContacts != null) {
				if (TextUtils.isEmpty(query)) {
					tvSelectFromContacts.setVisibility(View.VISIBLE);
				} else {
					tvSelectFromContacts.setVisibility(View.GONE);
				}
			}
			// The section header row appears only without a query, matching the header view's
			// visibility above.
			if (TextUtils.isEmpty(query)) {
				SelectItem item = new SelectItem();
				item.type = SelectFactory.TYPE_HEADER;
				item.name = "最近联系";
				list1.add(item);
			}
			List<SelectItem> resultList = factory.query(query);
			list1.addAll(resultList);
			// Posting keeps the copy into list on the main thread; the handler waits on list1's
			// lock until this block exits.
			refresh();
		}
	}

	protected void refresh() {
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The nested picker's ids replace values and are passed straight back to this screen's
			// caller; a cancelled result leaves this screen open.
			values = data.getStringArrayListExtra(BUNDLE_VALUES);
			realSuccessFinish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == viewSelectFromContact) {
			Intent intent = new Intent(this, SelectContactsActivity.class);
			// Copying all extras gives the nested picker the same title, limit, filter, defaults
			// and confirm message.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				intent.putExtras(getIntent().getExtras());
			}
			startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTS);
		}
	}

	class SelectTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// The trimmed text becomes the filter for factory.query; an empty query restores
				// the header rows.
				query = s.toString().trim();
				loadData();
				refresh();
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
	}

	class SelectOnItemClickListener implements AdapterView.OnItemClickListener {

		static final String TAG = "SelectOnItemClickListener";

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getAdapter returns the header-wrapping adapter, so position is mapped past the
			// header view.
			SelectItem item = (SelectItem) parent.getAdapter().getItem(position);
			if (SelectFactory.isHeader(item.type)) {
				return;
			}
			View checkbox = view.findViewById(R.id.checkbox);
			// Single mode ignores the checkbox: the tapped id is appended and the finish flow
			// starts.
			if (single) {
				values.add(item.id);
				successFinish();
			} else {
				// An enabled checkbox toggles, which reaches SelectOnChanged; a disabled one shows
				// one of two messages chosen by item.category 3 or 2, and other categories do
				// nothing.
				if (checkbox != null && checkbox.isEnabled()) {
					((CheckBox) checkbox).toggle();
				} else if (checkbox != null && !checkbox.isEnabled() && item.category == 3) {
					UserToast.show(getString(R.string.been_group_member));
				} else if (checkbox != null && !checkbox.isEnabled() && item.category == 2) {
					UserToast.show(String.format(getString(R.string.add_group_limit), singleLimits));
				}
			}
		}

	}

	class SelectOnChanged implements GroupedContactAdapter.OnSelectionChanged {
		@Override
		public void onChange(int count, int position) {
			refreshTitleBar();
		}
	}

	class SelectOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the list still scrolls and receives clicks after the keyboard is
			// hidden and focus leaves the search bar.
			hideSoftKeyboard();
			lvContacts.requestFocus();
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		failFinish();
	}

	/**
	 * Used by both the back arrow and the system back key.
	 */
	protected void failFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}

	protected void realSuccessFinish() {
		Intent data = new Intent();
		data.putStringArrayListExtra(BUNDLE_VALUES, values);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * With a confirm message, names are collected into a HashSet, so duplicates collapse and order
	 * is not kept; ids with no known group or user are left out of the list but still returned.
	 */
	protected void successFinish() {
		if (!TextUtils.isEmpty(confirm_message)) {
			HashSet<String> names = new HashSet<String>();
			for (String value : values) {
				if (Utils.isGroupId(value)) {
					EMGroup group = EMGroupManager.getInstance().getGroup(value);
					if (group != null && group.getGroupName() != null) {
						names.add(group.getGroupName());
					}
				} else {
					User user = UserManager.getInstance().getUser(value);
					if (user != null && user.getDisplayName() != null) {
						names.add(user.getDisplayName());
					}
				}
			}
			new DialogBuilder.AlertConfirmDialogBuilder(this)
			.setTitle(confirm_message)
			.setMessage(StringUtil.join(names.toArray(new String[] {}), "\n"))
			.setPositiveButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					realSuccessFinish();
				}
			})
			.setNegativeButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In single mode each tap appends an id, so clearing on cancel stops the next
					// tap from returning both ids; multi mode rebuilds values from the adapter
					// anyway.
					if (single) {
						values.clear();
					}
				}
			})
			.show();
		} else {
			realSuccessFinish();
		}
	}
}
