package com.dorvonia.gcwds.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvonia.gcwds.R;

/**
 * 上拉加载更多的底部：进度条和提示文字
 */
public class AbPullFooterView extends LinearLayout {
	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_LOADING = 2;

	private final ProgressBar progressBar;
	private final TextView tvState;

	AbPullFooterView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		setMinimumHeight(height);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		int size = height / 2;
		addView(progressBar, new LayoutParams(size, size));
		tvState = new TextView(context);
		tvState.setPadding(size / 3, 0, 0, 0);
		addView(tvState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_PULL);
	}

	/** 设置加载时进度条的图片 */
	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void setState(int state) {
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			tvState.setText(R.string.pull_view_loading_more);
		} else if (state == STATE_RELEASE) {
			tvState.setText(R.string.pull_view_release_to_load);
		} else {
			tvState.setText(R.string.pull_view_pull_to_load);
		}
	}
}
