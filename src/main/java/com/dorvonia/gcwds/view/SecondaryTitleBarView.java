/*
 * Inflates title_bar_secondary into this RelativeLayout and keeps references to its left icon,
 * left text, title, right text and right icon. Each constructor calls init, which looks up the
 * children and then applies XML attributes through the same setters that callers use. The right
 * side shows either an icon or a text: showing one hides the other, so only the last of
 * setRightImage and setRightText stays visible. Click listeners attach to single children rather
 * than to whole areas.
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

/**
 * 次级页面title bar的抽取类
 * 
 */
public class SecondaryTitleBarView extends RelativeLayout {
	private ImageView ivLeft;
	private ImageView ivRight;
	private TextView tvLeft;
	private TextView tvTitle;
	private TextView tvRight;

	public SecondaryTitleBarView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SecondaryTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SecondaryTitleBarView(Context context, AttributeSet attrs,
								 int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * attrs is null for views created in code; in that case only inflation and lookup run.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		ViewUtils.inflaterView(context, this, R.layout.title_bar_secondary);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		// 解析自定属性
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.SecondaryTitleBarView, defStyle, 0);
			if (typedArray != null) {
				int count = typedArray.getIndexCount();
				// getIndex visits only attributes present in XML, so absent ones keep the layout
				// defaults.
				for (int i = 0; i < count; i++) {
					int index = typedArray.getIndex(i);
					// 按 R.styleable.SecondaryTitleBarView 中的属性下标处理
					switch (index) {
						case 0:
							String text = typedArray.getString(index);
							setTitle(text);
							break;
						case 1:
							String left_text = typedArray.getString(index);
							setLeftText(left_text);
							break;
						case 2:
							// The right text is set without changing its visibility, which stays
							// as the layout defines it.
							tvRight.setText(typedArray.getString(index));
							break;
						case 4:
							// A value that is not a resource reference falls back to -1 and hides
							// the right icon.
							if (typedArray.getResourceId(index, -1) == -1)
								ivRight.setVisibility(View.GONE);
							else {
								ivRight.setImageResource(typedArray.getResourceId(
										index, -1));
								ivRight.setVisibility(View.VISIBLE);
							}
							break;
						case 3:
							if (typedArray.getResourceId(index, -1) == -1)
								hideLeftImage();
							else
								setLeftImage(typedArray.getResourceId(index, -1));
							break;

					}
				}
				// Recycled after all attributes are read; the array is not used again.
				typedArray.recycle();
			}
		}

	}

	public void hideLeftImage() {
		ivLeft.setVisibility(View.GONE);
	}

	public void setLeftImage(int id) {
		ivLeft.setImageResource(id);
		showLeftImage();
	}

	public void showLeftImage() {
		ivLeft.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		// TextUtils.isEmpty treats null and "" alike, so either one hides the title.
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftText(String text) {
		// Null or empty text leaves the left label as it was; it does not hide it.
		if (!TextUtils.isEmpty(text)) {
			tvLeft.setText(text);
			tvLeft.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitle() {
		tvTitle.setVisibility(View.GONE);
	}

	public void hideRightImage() {
		ivRight.setVisibility(View.GONE);
	}

	public void setRightImage(int id) {
		ivRight.setImageResource(id);
		showRightImage();
	}

	/**
	 * For example, setRightText("Save") followed by setRightImage(id) leaves the icon visible and
	 * the text GONE, but the text still holds "Save", so showRightText brings it back.
	 */
	public void showRightImage() {
		ivRight.setVisibility(View.VISIBLE);
		hideRightText();
	}

	public void hideRightText() {
		tvRight.setVisibility(View.GONE);
	}
	/**
	 * 设置右边的文字
	 * @param text
	 */
	public void setRightText(String text) {
		tvRight.setText(text);
		showRightText();
	}

	public void showRightText() {
		tvRight.setVisibility(View.VISIBLE);
		hideRightImage();
	}
    //设置右边图像的监听器
	public void setRightImageListener(View.OnClickListener onClickListener) {
		ivRight.setOnClickListener(onClickListener);
	}
     //设置左边图像的监听器
	public void setLeftListener(View.OnClickListener onClickListener) {
		// Only the left icon gets the listener; taps on the left text do not reach it.
		ivLeft.setOnClickListener(onClickListener);
	}

	public void setRightTextListener(View.OnClickListener onClickListener) {
		// The text view is made focusable and clickable so that it reacts to taps like a button.
		tvRight.setFocusable(true);
		tvRight.setClickable(true);
		tvRight.setOnClickListener(onClickListener);
	}

	public void setLeftVisibility(int visibility) {
		ivLeft.setVisibility(visibility);
	}

	/**
	 * Disabling the icon keeps its listener attached.
	 */
	public void setLeftEnabled(boolean enabled) {
		ivLeft.setEnabled(enabled);
	}

}
