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
 * 下拉刷新的头部：进度条和提示文字
 */
public class AbPullHeaderView extends LinearLayout {
	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;

	private final ProgressBar progressBar;
	private final TextView tvState;
	private final int pullText, releaseText, busyText;

	AbPullHeaderView(Context context) {
		this(context, 60, R.string.pull_to_refresh, R.string.release_to_refresh, R.string.refreshing);
	}

	/** 高度(dp)和三种状态的提示文字 */
	AbPullHeaderView(Context context, int heightDp, int pullText, int releaseText, int busyText) {
		super(context);
		this.pullText = pullText;
		this.releaseText = releaseText;
		this.busyText = busyText;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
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

	/** 设置刷新时进度条的图片 */
	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void setState(int state) {
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_REFRESHING) {
			tvState.setText(busyText);
		} else if (state == STATE_RELEASE) {
			tvState.setText(releaseText);
		} else {
			tvState.setText(pullText);
		}
	}
}
