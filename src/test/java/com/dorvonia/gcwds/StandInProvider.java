package com.dorvonia.gcwds;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** A content provider of the phone (gallery, address book, launcher) that a test stands in for: it answers its queries, and keeps nothing unless it says so. */
public abstract class StandInProvider extends ContentProvider {
	/** The address book's answer: a row per name and number, given in pairs. */
	protected static Cursor addressBook(String... namesAndNumbers) {
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER });
		for (int i = 0; i < namesAndNumbers.length; i += 2)
			c.addRow(new Object[] { namesAndNumbers[i], namesAndNumbers[i + 1] });
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
