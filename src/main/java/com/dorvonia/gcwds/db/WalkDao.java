/*
 * Keeps one step count per calendar day in the master_walk table, keyed by the date as yyyy-MM-dd
 * text taken from the current system time. replace writes today's count and getCount reads back a
 * day's value, with 0 when nothing is stored.
 */
package com.dorvonia.gcwds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.DateFormatHelper;

public class WalkDao {

	public static final String TAG = "WalkDao";
	public final static String TABLE_NAME = "master_walk";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_DATE_TIME = "date_time";
	public final static String COLUMN_COUNT = "count";
	
	/**
	 * date_time has no unique constraint, so replace's delete-then-insert is what keeps one row
	 * per day.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_DATE_TIME + " TEXT, "
			+ COLUMN_COUNT + " INTEGER"
			+ ");";

	/**
	 * Returns the new row id, -1 when insert fails, or 0 when the database is not open or an
	 * exception was caught.
	 */
	public long replace(int count) {
		try {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			if (db.isOpen())
			{
				ContentValues values = new ContentValues();
				String dateTime = DateFormatHelper.formatData("yyyy-MM-dd",
						System.currentTimeMillis());
				values.put(COLUMN_DATE_TIME, dateTime);
				values.put(COLUMN_COUNT, count);
				// Deletes any earlier rows for today before the insert, so repeated calls leave
				// only the latest count.
				int resultRow = db.delete(TABLE_NAME, COLUMN_DATE_TIME + " = ?", new String[] { values.get(COLUMN_DATE_TIME).toString() });
				Console.d(TAG, "delete result row is " + resultRow);
				return db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception ex) {
			Console.printStackTrace(ex);
		}
		
		return 0;
	}

	public int getCount() {
		String dateTime = DateFormatHelper.formatData("yyyy-MM-dd",
				System.currentTimeMillis());
		return getCount(dateTime);
	}

	/**
	 * An empty or null date returns 0 without a query.
	 */
	public int getCount(String dateTime) {
		if (TextUtils.isEmpty(dateTime))
			return 0;

		int count = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			if (db.isOpen())
			{
				cursor = db.query(TABLE_NAME, null, COLUMN_DATE_TIME + " = ?", new String[] { dateTime }, null, null, null);
				// Only the first matching row is read, and with no row the count stays 0.
				if (cursor.moveToNext()) {
					count = cursor
							.getInt(cursor.getColumnIndex(COLUMN_COUNT));
				}
			}
			
		} catch (Exception ex) {
			Console.printStackTrace(ex);
		} finally {
			if (cursor != null) {
				try {
					// Errors from close are swallowed, so they never replace the count already
					// read.
					cursor.close();
				} catch (Exception ex) {

				}
			}
		}

		return count;
	}
	
	public void clear()
	{
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        if (db.isOpen())        	
        	db.delete(TABLE_NAME, null, null);
	}
}
