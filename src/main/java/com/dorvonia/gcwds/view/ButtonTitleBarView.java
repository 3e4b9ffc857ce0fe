package com.dorvonia.gcwds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.util.ViewUtils;

/**
 * 左边返回图片/文字、右边一个按钮的title bar，布局为title_bar_with_button
 */
public class ButtonTitleBarView extends RelativeLayout {
	private LinearLayout layoutLeft;
	private TextView tvLeft;
	private Button btnRight;

	public ButtonTitleBarView(Context context) {
		super(context);
		init(context);
	}

	public ButtonTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ButtonTitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		ViewUtils.inflaterView(context, this, R.layout.title_bar_with_button);
		layoutLeft = (LinearLayout) findViewById(R.id.layout_left);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		btnRight = (Button) findViewById(R.id.button_right);
		// 布局中没有指定背景时用标题栏的颜色
		if (getBackground() == null) {
			setBackgroundResource(R.color.title_bar_background);
		}
	}

	/** 左边图片和文字的监听器 */
	public void setLeftListener(View.OnClickListener listener) {
		layoutLeft.setOnClickListener(listener);
	}

	/** 右边按钮的监听器 */
	public void setButtonListener(View.OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setLeftText(String text) {
		tvLeft.setText(text);
	}

	/** 设置右边按钮的文字并显示按钮 */
	public void setRightButtonText(String text) {
		btnRight.setText(text);
		btnRight.setVisibility(View.VISIBLE);
	}

	public void setButtonEnable(boolean enable) {
		btnRight.setEnabled(enable);
	}

	public void hideRightButton() {
		btnRight.setVisibility(View.GONE);
	}
}
