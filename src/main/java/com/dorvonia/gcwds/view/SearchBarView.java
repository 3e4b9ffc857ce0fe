package com.dorvonia.gcwds.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.util.ViewUtils;

/**
 * 搜索栏：输入框加清除按钮，有文字时显示清除按钮，点击清空输入
 */
public class SearchBarView extends LinearLayout {
	private EditText etSearch;
	private ImageButton ibClear;

	public SearchBarView(Context context) {
		super(context);
		init(context);
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ViewUtils.inflaterView(context, this, R.layout.search_bar_with_padding);
		etSearch = (EditText) findViewById(R.id.search_text);
		ibClear = (ImageButton) findViewById(R.id.search_clear);
		ibClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.getText().clear();
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				ibClear.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	/** 监听输入框的文字变化 */
	public void addTextWatcher(TextWatcher watcher) {
		etSearch.addTextChangedListener(watcher);
	}

	/** 监听输入框的触摸 */
	public void setOnEditTextTouchListener(View.OnTouchListener listener) {
		etSearch.setOnTouchListener(listener);
	}
}
