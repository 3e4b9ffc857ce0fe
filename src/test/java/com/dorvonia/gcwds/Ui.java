package com.dorvonia.gcwds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonia.gcwds.activity.EditTextActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for what replies bring: they arrive off the UI thread and post back to it; and what a user does on the app's common screens. */
public final class Ui {
	private Ui() {
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for a condition while the test clock runs on (delayed messages, the next frames). */
	public static void waitUntilWithClock(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	/** Long-presses a list row and picks the context menu item with this title. */
	public static void longPress(ListView list, int position, String title) {
		list.setSelection(position);
		waitUntilWithClock("row shown", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		ShadowLooper.idleMainLooper();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++)
			if (title.equals(String.valueOf(((MenuItem) menu.getItemAtPosition(i)).getTitle())))
				menu.performItemClick(null, i, i);
	}

	/** The EditTextActivity a screen started, opened with this text typed in. */
	private static EditTextActivity typed(Intent started, String text) {
		EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, started).setup().get();
		((EditText) edit.findViewById(R.id.edit_text)).setText(text);
		return edit;
	}

	/** Answers the EditTextActivity a screen just started for a result, as a user types the text and saves. */
	public static void edit(Activity from, String text) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		EditTextActivity edit = typed(started.intent, text);
		edit.findViewById(R.id.button_right).performClick();
		shadowOf(from).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** The EditTextActivity a screen just started offers no save for this text (the request stays for edit). */
	public static void assertNotSavable(Activity from, String text) {
		assertFalse(typed(shadowOf(from).peekNextStartedActivityForResult().intent, text).findViewById(R.id.button_right).isEnabled());
	}

	/** Presses OK on the app's confirm dialog (DialogBuilder) once it shows. */
	public static void confirm() {
		waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_positive).performClick();
		waitUntil("confirmed", () -> true);
	}
}
