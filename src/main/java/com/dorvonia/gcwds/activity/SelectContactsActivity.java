/*
 * Picks contacts from the contact source in a list grouped under header letters, with a side
 * letter index. It reuses the list, adapter, search bar and query handling of
 * SelectRecentContactsActivity. The SelectFactory is built off the main thread, and its completion
 * posts back through eventHandler to fill list1 from the current query. Touching a letter jumps to
 * that letter's header and briefly shows a floating letter. Touching the search field hides the
 * index, and touching the list with an empty query brings it back.
 */
package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.select.SelectFactory;
import com.dorvonia.gcwds.adapter.select.SelectItem;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.view.QuickIndexBar;

public class SelectContactsActivity extends SelectRecentContactsActivity {
	private Handler eventHandler = new Handler(Looper.getMainLooper());
	public final static String TAG = "SelectContactsActivity";
	private QuickIndexBar quickIndexBar;
	private TextView tvFloatHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already false while the parent's onCreate runs.
		addHeader = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_select_contacts);
	}

	@Override
	public void findViewById() {
		super.findViewById();
		quickIndexBar = (QuickIndexBar) findViewById(R.id.quick_index_bar);
		tvFloatHeader = (TextView) findViewById(R.id.tv_float_header);
	}

	@Override
	public void setListener() {
		super.setListener();
		quickIndexBar
				.setOnLetterChangeListener(new QuickIndexOnLetterChangeListener());
		lvContacts.setOnTouchListener(new ListViewOnTouchListener());
		// Returning false lets the edit text still receive the touch.
		searchBar.setOnEditTextTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				quickIndexBar.setVisibility(View.GONE);
				return false;
			}
		});
	}

	@Override
	protected void initFactory() {
		showProgress(getString(R.string.loading_contacts));
		// The factory is created on a worker thread. Both outcomes post to the main-looper
		// handler, so hideProgress and loadData touch views on the UI thread.
		ThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				factory = new SelectFactory(filter, SelectFactory.SOURCE_FROM_CONTACT,
						true, new CompleteListener() {
							@Override
							public void onSuccess() {
								eventHandler.post(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										loadData();
									}
								});
							}

							@Override
							public void onFail(String error) {
								eventHandler.post(new Runnable() {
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

	@Override
	protected void loadData() {
		// Holds the list1 lock across the clear, the refill from factory.query for the current
		// query, and the refresh.
		synchronized (list1) {
			list1.clear();
			list1.addAll(factory.query(query));
			refresh();
		}
	}

	class QuickIndexOnLetterChangeListener implements
			QuickIndexBar.OnLetterChangeListener {

		@Override
		public void onLetterChange(String letter) {
			selectLetter(letter);
		}
	}

	protected void selectLetter(String letter) {
		tvFloatHeader.setText(letter);
		tvFloatHeader.setVisibility(View.VISIBLE);
		// the search entry jumps to the top of the list
		if (letter.equals("\u641c")) {
			lvContacts.setSelection(0);
		} else {
			// Scans every item without stopping at a match. If several headers carry the letter,
			// the last one is selected; a letter with no header leaves the position unchanged.
			for (int i = 0; i < adapter.getCount(); i++) {
				SelectItem item = adapter.getItem(i);
				if (SelectFactory.isHeader(item.type)
						&& item.header == letter.charAt(0)) {
					lvContacts.setSelection(i);
				}
			}
		}
		// Cancels any earlier pending hide, so the floating letter stays until 800 ms after the
		// latest letter change.
		eventHandler.removeCallbacksAndMessages(null);
		eventHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tvFloatHeader.setVisibility(View.GONE);
			}
		}, 800);
	}

	class ListViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftKeyboard();
			lvContacts.requestFocus();
			// The index bar comes back 200 ms after the touch, and only when no search text is
			// active. Returning false keeps normal list scrolling.
			if (TextUtils.isEmpty(query)) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						quickIndexBar.setVisibility(View.VISIBLE);
					}
				}, 200);
			}
			return false;
		}
	}
}
