package com.dorvonia.gcwds.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorvonia.gcwds.R;

/**
 * 上拉加载更多的底部：进度条和提示文字
 */
public class AbPullFooterView extends AbPullHeaderView {
	static final int STATE_LOADING = STATE_REFRESHING;

	AbPullFooterView(Context context) {
		super(context, 50, R.string.pull_view_pull_to_load, R.string.pull_view_release_to_load,
				R.string.pull_view_loading_more);
	}

	/** 设置加载时进度条的图片 */
	public void setFooterProgressBarDrawable(Drawable drawable) {
		setHeaderProgressBarDrawable(drawable);
	}
}
