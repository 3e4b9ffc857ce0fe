package com.dorvonia.gcwds.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.RegisterFirstActivity;
import com.dorvonia.gcwds.dialog.DialogTimePickerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The birthday picker reports a date on OK only: not on Cancel or Back. */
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
			DialogTimePickerTest.close(dialog, close);
			assertEquals(close < 2 ? hint : "1980-05-20", birthday.getText().toString());
		}
	}
}
