/*
 * Activity used as a yes/no prompt. It fills the confirm button label and a text line from intent
 * extras, falling back to string resources, and hands RESULT_OK back to the caller only from
 * confirm; cancel and touch dismissal finish without setting a result.
 */
package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;

/**
 * A confirm dialog shown with the logout actionsheet layout. Touching
 * anywhere not handled by its views dismisses this activity.
 */
public class ConfirmDialog extends BaseActivity {
	public static final String BUNDLE_CONFIRM_TXT = "confirm_txt";
	public static final String BUNDLE_DESCRIPTION = "description";
	
	private TextView text;
	private Button confirmBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs confirmBtn and text to be assigned already; in this class only findViewById sets
		// them.
		processIntent();
	}
	
	private void processIntent() {
		String confirmTxt = getIntent().getStringExtra(BUNDLE_CONFIRM_TXT);
		// TextUtils.isEmpty is true for both a missing extra (null) and "", so either case shows
		// the ok string.
		if (TextUtils.isEmpty(confirmTxt)) {
			confirmBtn.setText(R.string.ok);
		}
		else {
			confirmBtn.setText(confirmTxt);
		}
		
		String description = getIntent().getStringExtra(BUNDLE_DESCRIPTION);
		// An empty or missing description puts the cancel string in the text line instead.
		if (TextUtils.isEmpty(description)) {
			text.setText(R.string.cancel);
		}
		else {
			text.setText(description);
		}
	}
	
	public void confirm(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	public void cancel(View view) {
		finish();
	}
	
	/**
	 * Consumes every touch the activity receives and closes it, so no result is set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void setListener() {
	}
	
	@Override
	public void loadViewLayout() {
		setContentView(R.layout.logout_actionsheet);
	}
	
	@Override
	public void findViewById() {
		text = (TextView)findViewById(R.id.tv_text);
		confirmBtn = (Button)findViewById(R.id.btn_confirm);
	}
	
}
