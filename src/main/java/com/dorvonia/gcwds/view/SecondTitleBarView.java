/*
 * Builds a title bar from a fixed child layout and exposes setters for its left area, title and
 * right slot. Construction looks up the child views once, then applies any XML attributes that are
 * set. The right image and right text share one slot: showing either hides the other, so the last
 * show or set call decides which is visible.
 */
package com.dorvonia.gcwds.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.util.ViewUtils;

public class SecondTitleBarView extends RelativeLayout {

	private ImageView left_image;

	/**
	 * Clickable container for the whole left side; the left listener, enabled state and visibility
	 * go here rather than to left_image or lefttext.
	 */
	private RelativeLayout left_line;

	private TextView lefttext;

	private ImageView right_image;

	private TextView title;

	private TextView right_text;

	public SecondTitleBarView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SecondTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SecondTitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// The findViewById lookups below search this view's own children, so they must come after
		// this call.
		ViewUtils.inflaterView(context, this, R.layout.second_titlebar_view);
		left_image = (ImageView) findViewById(R.id.left_image);
		left_line = (RelativeLayout) findViewById(R.id.left_line);
		lefttext = (TextView) findViewById(R.id.left_text);
		right_image = (ImageView) findViewById(R.id.right_image);
		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		if (attrs == null) {
			return;
		}

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.SecondTitleBarView, defStyle, 0);
		if (typedArray != null) {
			// Only attributes actually set in XML are counted, so an unset attribute leaves its
			// child untouched rather than hiding it.
			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = typedArray.getIndex(i);
				// attr is an index into R.styleable.SecondTitleBarView
				switch (attr) {
				case 0:
					String title = typedArray.getString(attr);
					setTitle(title);
					break;
				case 1:
					String left_text = typedArray.getString(attr);
					setLeftText(left_text);
					break;
				case 3:
					// getResourceId returns -1 when the attribute is not a resource reference, and
					// then the image is hidden.
					if (typedArray.getResourceId(attr, -1) == -1) {
						hideLeftImage();
					} else {
						setLeftImage(typedArray.getResourceId(attr, -1));
					}
					break;
				case 4:
					if (typedArray.getResourceId(attr, -1) == -1) {
						// The right image is set directly here rather than through setRightImage,
						// so right_text keeps its layout visibility here.
						right_image.setVisibility(View.GONE);
					} else {
						right_image.setImageResource(typedArray.getResourceId(
								attr, -1));
						right_image.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
			typedArray.recycle();
		}
	}

	/**
	 * 隐藏左边的图片
	 */
	public void hideLeftImage() {
		left_image.setVisibility(View.GONE);
	}

	public void setLeftImage(int resId) {
		left_image.setImageResource(resId);
		showLeftImage();
	}

	/**
	 * 显示左边的图片
	 */
	public void showLeftImage() {
		left_image.setVisibility(View.VISIBLE);
	}

	/**
	 * isEmpty covers both null and "", so setTitle(null) hides the title instead of showing blank
	 * text.
	 */
	public void setTitle(String str) {
		if (TextUtils.isEmpty(str)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(str);
			title.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftText(String str) {
		if (TextUtils.isEmpty(str)) {
			lefttext.setVisibility(View.GONE);
		} else {
			lefttext.setText(str);
			lefttext.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitle() {
		title.setVisibility(View.GONE);
	}

	/**
	 * 隐藏右边图片
	 */
	public void hideRightImage() {
		right_image.setVisibility(View.GONE);
	}

	public void setRightImage(int resId) {
		right_image.setImageResource(resId);
		showRightImage();
	}

	/**
	 * 显示右边图片
	 */
	public void showRightImage() {
		right_image.setVisibility(View.VISIBLE);
		hideRightText();
	}

	public void hideRightText() {
		right_text.setVisibility(View.GONE);
	}

	/**
	 * The text is shown even when empty, and the right image is hidden in turn.
	 */
	public void setRightText(String str) {
		right_text.setText(str);
		showRightText();
	}

	public void showRightText() {
		right_text.setVisibility(View.VISIBLE);
		hideRightImage();
	}

	public void setRightImageListener(OnClickListener listener) {
		right_image.setOnClickListener(listener);
	}

	public void setLeftListener(OnClickListener listener) {
		left_line.setOnClickListener(listener);
	}

	/**
	 * Expects a View visibility constant and applies it to the whole left area at once.
	 */
	public void setLeftVisibility(int visible) {
		left_line.setVisibility(visible);
	}

	public void setLeftEnabled(boolean enable) {
		left_line.setEnabled(enable);
	}

	public void setRightTextListener(OnClickListener listener) {
		right_text.setFocusable(true);
		right_text.setClickable(true);
		right_text.setOnClickListener(listener);
	}
}
