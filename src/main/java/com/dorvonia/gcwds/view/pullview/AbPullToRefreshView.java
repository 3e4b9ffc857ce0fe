package com.dorvonia.gcwds.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 包住一个列表/网格的下拉刷新、上拉加载更多控件。布局中只放一个子View；内容在顶部时下拉超过头部高度松手即刷新，
 * 在底部时上拉超过底部高度松手即加载更多。刷新/加载结束后调用onHeaderRefreshFinish/onFooterLoadFinish，
 * 这两个方法可在任意线程调用
 */
public class AbPullToRefreshView extends ViewGroup {

	/** 下拉刷新的监听器 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	/** 上拉加载更多的监听器 */
	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_PULL_DOWN = 1;
	private static final int MODE_PULL_UP = 2;

	private final AbPullHeaderView headerView;
	private final AbPullFooterView footerView;
	private View contentView;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterLoadListener onFooterLoadListener;
	private boolean loadMoreEnable = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private final int touchSlop;
	private float downY;
	private int mode = MODE_NONE;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new AbPullHeaderView(context);
		footerView = new AbPullFooterView(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				contentView = child;
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.onHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		this.onFooterLoadListener = listener;
	}

	public AbPullHeaderView getHeaderView() {
		return headerView;
	}

	public AbPullFooterView getFooterView() {
		return footerView;
	}

	/** 是否允许上拉加载更多 */
	public void setLoadMoreEnable(boolean enable) {
		this.loadMoreEnable = enable;
	}

	/** 下拉刷新结束，收起头部 */
	public void onHeaderRefreshFinish() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				headerView.setState(AbPullHeaderView.STATE_PULL);
				scrollTo(0, 0);
			}
		});
	}

	/** 加载更多结束，收起底部 */
	public void onFooterLoadFinish() {
		post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				footerView.setState(AbPullFooterView.STATE_PULL);
				scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(exactWidth, unspecified);
		footerView.measure(exactWidth, unspecified);
		if (contentView != null) {
			contentView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// 头部在可见区域上方，底部在下方，拉动时整体滚动露出它们
		headerView.layout(0, -headerView.getMeasuredHeight(), width, 0);
		if (contentView != null) {
			contentView.layout(0, 0, width, height);
		}
		footerView.layout(0, height, width, height + footerView.getMeasuredHeight());
	}

	private boolean canPullDown() {
		return onHeaderRefreshListener != null && !refreshing && !loading && contentView != null
				&& !contentView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		return loadMoreEnable && onFooterLoadListener != null && !refreshing && !loading
				&& contentView != null && !contentView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			decideMode(ev.getY() - downY);
			return mode != MODE_NONE;
		}
		return false;
	}

	/** 移动超过touchSlop时，按方向和内容的位置决定是下拉还是上拉 */
	private void decideMode(float dy) {
		if (dy > touchSlop && canPullDown()) {
			mode = MODE_PULL_DOWN;
		} else if (dy < -touchSlop && canPullUp()) {
			mode = MODE_PULL_UP;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 拉动距离取手指移动距离的一半
		int distance = (int) ((event.getY() - downY) / 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_NONE) {
				decideMode(event.getY() - downY);
			}
			if (mode == MODE_PULL_DOWN) {
				int pull = Math.max(0, distance);
				scrollTo(0, -pull);
				headerView.setState(pull >= headerView.getHeight() ? AbPullHeaderView.STATE_RELEASE
						: AbPullHeaderView.STATE_PULL);
			} else if (mode == MODE_PULL_UP) {
				int pull = Math.max(0, -distance);
				scrollTo(0, pull);
				footerView.setState(pull >= footerView.getHeight() ? AbPullFooterView.STATE_RELEASE
						: AbPullFooterView.STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mode == MODE_PULL_DOWN && distance >= headerView.getHeight()) {
				refreshing = true;
				scrollTo(0, -headerView.getHeight());
				headerView.setState(AbPullHeaderView.STATE_REFRESHING);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mode == MODE_PULL_UP && -distance >= footerView.getHeight()) {
				loading = true;
				scrollTo(0, footerView.getHeight());
				footerView.setState(AbPullFooterView.STATE_LOADING);
				onFooterLoadListener.onFooterLoad(this);
			} else {
				scrollTo(0, 0);
			}
			mode = MODE_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
