package com.dorvonia.gcwds.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.RegisterFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J05 the birthday picker reports a date on OK only: not on Cancel or Back. */
@RunWith(AppTestRunner.class)
public class CancelableDatePickerDialogTest {

	@Test
	public void reportsNothingOnCancel() {
		RegisterFirstActivity activity = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		TextView birthday = activity.findViewById(R.id.tv_register_birthday);
		String hint = birthday.getText().toString();
		for (int close = 0; close < 3; close++) {
			activity.findViewById(R.id.rl_register_birthday).performClick();
			CancelableDatePickerDialog dialog = (CancelableDatePickerDialog) ShadowDialog.getLatestDialog();
			dialog.getDatePicker().updateDate(1980, 4, 20);
			if (close == 0)
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			else if (close == 1)
				dialog.onBackPressed();
			else
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(close < 2 ? hint : "1980-05-20", birthday.getText().toString());
		}
	}
}
