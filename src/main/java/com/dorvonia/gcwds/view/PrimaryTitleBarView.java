/*
 * Builds a title bar by inflating title_bar_primary into this RelativeLayout and keeping
 * references to its title text, left text, left icon, popup icon and right icon. Every constructor
 * funnels into init, which looks up the children before reading XML attributes, so the setters
 * called while parsing already have views to act on. After construction, callers switch text,
 * images and visibility through the public setters. Click listeners go on the left container or on
 * the popup icon.
 */
package com.dorvonia.gcwds.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.util.ViewUtils;

public class PrimaryTitleBarView extends RelativeLayout {
	private ImageView ivLeft;
	private ImageView ivPopupWindow;
	private ImageView ivRight;
	private TextView tvLeft;
	private TextView tvTitle;
	private LinearLayout layoutLeft;

	public PrimaryTitleBarView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public PrimaryTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public PrimaryTitleBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * When built from code, attrs is null, so only inflation and view lookup happen. defStyle is
	 * passed on as the default style attribute for attribute resolution.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		ViewUtils.inflaterView(context, this, R.layout.title_bar_primary);
		layoutLeft = (LinearLayout) findViewById(R.id.layout_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivPopupWindow = (ImageView) findViewById(R.id.iv_popup_window);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		// 解析自定属性
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.PrimaryTitleBarView, defStyle, 0);
			if (typedArray != null) {
				int count = typedArray.getIndexCount();
				// Only attributes actually written in XML are visited, so an omitted attribute
				// leaves the inflated layout's own state. Indices not listed in the switch are
				// ignored.
				for (int i = 0; i < count; i++) {
					int index = typedArray.getIndex(i);
					// 按 R.styleable.PrimaryTitleBarView 中的属性下标处理
					switch (index) {
					case 0:
						String text = typedArray.getString(index);
						setTitle(text);
						break;
					case 2:
						// An attribute that does not resolve to a resource id yields the -1
						// default, so the icon is hidden rather than shown without an image.
						if (typedArray.getResourceId(index, -1) == -1)
							hideLeftImage();
						else
							setLeftImage(typedArray.getResourceId(index, -1));
						break;
					case 4:
						// A missing or false value hides the popup icon; only true shows it.
						if (typedArray.getBoolean(index, false))
							ivPopupWindow.setVisibility(View.VISIBLE);
						else
							ivPopupWindow.setVisibility(View.GONE);
						break;

					case 3:
						if (typedArray.getResourceId(index, -1) == -1)
							ivRight.setVisibility(View.GONE);
						else {
							ivRight.setImageResource(typedArray.getResourceId(
									index, -1));
							ivRight.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
				// Recycled once after the loop, because the array must not be read after
				// recycling.
				typedArray.recycle();
			}
		}

	}

	public void setLeftText(String text) {
		// An empty string hides the label instead of leaving blank space; any other text is shown.
		if (text.equals("")) {
			tvLeft.setVisibility(View.GONE);
		} else {
			tvLeft.setText(text);
			tvLeft.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftText(int resourceId) {
		// Resource id 0 is never valid, so it serves as the value that hides the label.
		if (resourceId == 0) {
			tvLeft.setVisibility(View.GONE);
		} else {
			tvLeft.setText(resourceId);
			tvLeft.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String text) {
		if (text.equals("")) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(text);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(int resourceId) {
		if (resourceId == 0) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(resourceId);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置标题文字大小
	 * @param size
	 */
	public void setTitleSize(float size) {
		tvTitle.setTextSize(size);
	}
	/**
	 * 隐藏标题
	 */
	public void hideTitle() {
		tvTitle.setVisibility(View.GONE);
	}
	/**
	 * 设置左边的图片
	 * @param id
	 */
	public void setLeftImage(int id) {
		ivLeft.setVisibility(VISIBLE);
		ivLeft.setImageResource(id);
	}
	/**
	 * 设置左边图片/文字的监听器
	 * @param listener
	 */
	public void setLeftImageListener(View.OnClickListener listener) {
		// The listener sits on the left container, so taps on either the left icon or the left
		// text reach it. This method and setLeftOnClickListener set the same listener, and the
		// last call wins.
		layoutLeft.setOnClickListener(listener);
	}
	/**
	 * 隐藏左边的图片
	 */
	public void hideLeftImage() {
		ivLeft.setVisibility(GONE);
	}
	/**
	 * 显示左边的图片
	 */
	public void showLeftImage() {
		ivLeft.setVisibility(VISIBLE);
	}

	public void setLeftOnClickListener(View.OnClickListener listener) {
		layoutLeft.setOnClickListener(listener);
	}

	/**
	 * Returns the current text even while the title is hidden.
	 */
	public String getTitle() {
		return tvTitle.getText().toString();
	}

	public void setOnPopupWindowListener(View.OnClickListener listener) {
		ivPopupWindow.setOnClickListener(listener);
	}

	/**
	 * This acts on the popup icon; ivRight is only set from XML attributes.
	 */
	public void hideRightImage() {
		ivPopupWindow.setVisibility(View.GONE);
	}

	public void showRightImage() {
		ivPopupWindow.setVisibility(View.VISIBLE);
	}

}
