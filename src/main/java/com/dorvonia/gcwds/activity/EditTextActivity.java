/*
 * Provides a reusable single-line text editor screen whose title, hint, note, button label,
 * maximum length and initial text all come from intent extras. While the user types,
 * afterTextChanged() checks the text and enables or disables the confirm button and the clear
 * button. On confirm, the trimmed text is put under BUNDLE_KEY_VALUE on the launching intent,
 * which is returned with RESULT_OK.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.ButtonTitleBarView;

/**
 * 文本编辑页面activity
 */
public class EditTextActivity extends BaseActivity implements TextWatcher {

    /**
     * 默认文本长度
     */
    public static final int DEFAULT_LENGTH = 50;

    /**
     * 标题
     */
    public static final String BUNDLE_KEY_TITLE = "title";
    /**
     * 默认的内容
     */
    public static final String BUNDLE_KEY_DEFAULT_VALUE = "default_value";
    /**
     * 文本长度
     */
    public static final String BUNDLE_KEY_DEFAULT_LENGTH = "length";
    /**
     * 备注
     */
    public static final String BUNDLE_KEY_DEFAULT_NOTE = "note";
    /**
     * 按钮上的文本
     */
    public static final String BUNDLE_KEY_DEFAULT_BUTTON = "button_text";
    /**
     * 输入框的默认文本
     */
    public static final String BUNDLE_KEY_DEFAULT_HINT = "hint_text";
    /**
     * 用户id
     */
    public static final String BUNDLE_KEY_USER_ID = "user_id";
    /**
     * 返回值key
     */
    public static final String BUNDLE_KEY_VALUE = "value";

    // 文本编辑框
    private EditText etContent;

    // 头部导航栏
    private ButtonTitleBarView titleBar;

    // 备注
    private TextView tvNote;

    // 清除按钮
    private ImageButton ibClear;

    // 文本长度
    private int length = DEFAULT_LENGTH;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理激活界面时传递过来的Intent参数
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString(BUNDLE_KEY_TITLE);
        // An empty or missing title falls back to the generic back label.
        titleBar.setLeftText(TextUtils.isEmpty(title) ? getString(R.string.back) : title);
        // When no length extra is given, DEFAULT_LENGTH (50) becomes the limit used by
        // afterTextChanged().
        length = bundle.getInt(BUNDLE_KEY_DEFAULT_LENGTH, DEFAULT_LENGTH);
        String note = bundle.getString(BUNDLE_KEY_DEFAULT_NOTE);
        if (TextUtils.isEmpty(note)) {
            // With no note, the note view is removed from the layout instead of showing blank
            // space.
            tvNote.setVisibility(View.GONE);
        } else {
            tvNote.setText(note);
            tvNote.setVisibility(View.VISIBLE);
        }
        String button = bundle.getString(BUNDLE_KEY_DEFAULT_BUTTON);
        titleBar.setRightButtonText(TextUtils.isEmpty(button) ? getString(R.string.ok) : button);
        String hint = bundle.getString(BUNDLE_KEY_DEFAULT_HINT);
        if (!TextUtils.isEmpty(hint)) {
            etContent.setHint(hint);
        }
        String defaultValue = bundle.getString(BUNDLE_KEY_DEFAULT_VALUE);
        etContent.setText(defaultValue);

        // An empty initial value leaves nothing to confirm, so the button starts disabled until
        // valid text is typed.
        if (TextUtils.isEmpty(defaultValue)) {
            titleBar.setButtonEnable(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        titleBar.postInvalidate();
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void findViewById() {
        this.etContent = (EditText) findViewById(R.id.edit_text);
        this.titleBar = (ButtonTitleBarView) findViewById(R.id.title_bar);
        this.tvNote = (TextView) findViewById(R.id.note);
        this.ibClear = (ImageButton) findViewById(R.id.ib_search_clear);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_edit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener() {
        titleBar.setLeftListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        titleBar.setButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leading and trailing whitespace is trimmed here, and validation also measures
                // the trimmed text, so both use the same value.
                String content = etContent.getText().toString().trim();
                // 写入结果
                Intent intent = EditTextActivity.this.getIntent();
                intent.putExtra(BUNDLE_KEY_VALUE, content);
                EditTextActivity.this.setResult(RESULT_OK, intent);
                // The soft keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideSoftKeyboard();
                finish();
            }
        });
        etContent.addTextChangedListener(this);
        ibClear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clearing fires afterTextChanged(), which disables the confirm button and hides
                // this clear button again.
                etContent.setText("");
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // The text is rejected if it contains a newline or tab, is blank after trimming, or if
        // Utils.getLength of the trimmed text is above length. For example, with a limit of 50, a
        // measure of 51 disables confirm.
        if (text.contains("\n") || text.contains("\t") || text.trim().length() == 0
                || Utils.getLength(text.trim()) > length) {
            this.titleBar.setButtonEnable(false);
            // The clear button is shown only while the text is valid, so it is hidden for empty
            // input as well.
            this.ibClear.setVisibility(View.GONE);
        } else {
            this.titleBar.setButtonEnable(true);
            this.ibClear.setVisibility(View.VISIBLE);
        }

    }

    /**
     * {@inheritDoc}
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * {@inheritDoc}
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
