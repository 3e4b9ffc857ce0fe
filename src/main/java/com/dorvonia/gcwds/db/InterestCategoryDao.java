/*
 * Reads and writes interest categories in the interest_category table. It uses a shared singleton
 * and takes its database from DBHelper on every call. save inserts a category, or rewrites it only
 * when its version changed, and each write resets the read flag to 0. isRead and updateRead get
 * and set that flag by id. In getAll, save, isRead and updateRead, errors from the query or write
 * are logged and swallowed, so callers get a list, 0 or -1 instead of an exception.
 */
package com.dorvonia.gcwds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.protocol.message.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class InterestCategoryDao {
	public static final String TAG = "InterestCategoryDao";

	public static final String TABLE_NAME = "interest_category";

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_THUMB_URL = "thumb_url";
	public static final String COLUMN_NAME_USER_COUNT = "user_count";
	public static final String COLUMN_NAME_VERSION = "version";
	public static final String COLUMN_NAME_URL = "url";
	public static final String COLUMN_NAME_READ = "read";

	/**
	 * This is run both in DBHelper.onCreate and in its version-11 upgrade. IF NOT EXISTS keeps the second
	 * run harmless.
	 */
	public static final String INTEREST_CATEGORY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " ("
			+ COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_NAME_NAME + " TEXT, "
			+ COLUMN_NAME_THUMB_URL + " TEXT, "
			+ COLUMN_NAME_USER_COUNT + " INTEGER, "
			+ COLUMN_NAME_VERSION + " INTEGER, "
			+ COLUMN_NAME_READ + " INTEGER, "
			+ COLUMN_NAME_URL + " TEXT); ";

	private static InterestCategoryDao instance;

	/**
	 * Synchronized so that threads making the first call at the same moment share one instance.
	 */
	public static synchronized InterestCategoryDao getInstance() {
		if (instance == null) {
			instance = new InterestCategoryDao();
		}
		return instance;
	}

	/**
	 * Builds one CategoryInfo per row, turning a null or empty name, thumbnail or url into an
	 * empty string. The read column is not copied. If the database is closed, or the query throws
	 * part way, the list holds only the rows read so far, possibly none.
	 */
	public List<CategoryInfo> getAll() {
		List<CategoryInfo> categoryInfoList = new ArrayList<CategoryInfo>();
		DBHelper helper = DBHelper.getInstance();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query(TABLE_NAME, null, null, null, null, null,
						null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						CategoryInfo categoryInfo = new CategoryInfo();
						int id = cursor.getInt(cursor
								.getColumnIndex(COLUMN_NAME_ID));
						String name = cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_NAME));
						String thumbUrl = cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_THUMB_URL));
						int userCount = cursor.getInt(cursor
								.getColumnIndex(COLUMN_NAME_USER_COUNT));
						int version = cursor.getInt(cursor
								.getColumnIndex(COLUMN_NAME_VERSION));
						String url = cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_URL));
						categoryInfo.setId(id);
						if (TextUtils.isEmpty(name)) {
							categoryInfo.setName("");
						} else {
							categoryInfo.setName(name);
						}

						if (TextUtils.isEmpty(thumbUrl)) {
							categoryInfo.setThumbUrl("");
						} else {
							categoryInfo.setThumbUrl(thumbUrl);
						}

						categoryInfo.setUserCount(userCount);
						categoryInfo.setVersion(version);
						if (TextUtils.isEmpty(url)) {
							categoryInfo.setUrl("");
						} else {
							categoryInfo.setUrl(url);
						}
						categoryInfoList.add(categoryInfo);
					}
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}
		}
		return categoryInfoList;
	}

	public void save(CategoryInfo categoryInfo) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, categoryInfo.getId());
		values.put(COLUMN_NAME_NAME, categoryInfo.getName());
		values.put(COLUMN_NAME_THUMB_URL, categoryInfo.getThumbUrl());
		values.put(COLUMN_NAME_USER_COUNT, categoryInfo.getUserCount());
		values.put(COLUMN_NAME_VERSION, categoryInfo.getVersion());
		values.put(COLUMN_NAME_URL, categoryInfo.getUrl());
		// Every write sets read to 0, so a new category starts unread and a version change marks
		// it unread again.
		values.put(COLUMN_NAME_READ, 0);
		DBHelper helper = DBHelper.getInstance();
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query(TABLE_NAME, new String[] { COLUMN_NAME_ID,
						COLUMN_NAME_VERSION }, COLUMN_NAME_ID + "=?",
						new String[] { String.valueOf(categoryInfo.getId()) },
						null, null, null);
				// No row with this id means an insert; otherwise only the version is checked.
				if (cursor == null || cursor.getCount() == 0) {
					db.insert(TABLE_NAME, null, values);
				} else {
					// only overwrite when the stored version differs
					if (cursor.moveToFirst()) {
						// Example: stored version 3 and incoming version 3 means nothing is
						// written and the read flag is kept; incoming version 4 means the row is
						// overwritten and read goes back to 0.
						int version = cursor.getInt(cursor
								.getColumnIndexOrThrow(COLUMN_NAME_VERSION));
						if (version != categoryInfo.getVersion()) {
							db.update(
									TABLE_NAME,
									values,
									COLUMN_NAME_ID + "=?",
									new String[] { String.valueOf(categoryInfo
											.getId()) });
						}
					}
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}
		}
	}

	/**
	 * Returns the read column for the id, or 0 when no row matches, the database is closed or the
	 * query throws.
	 */
	public int isRead(int id) {
		int read = 0;
		DBHelper helper = DBHelper.getInstance();
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query(TABLE_NAME, new String[] { COLUMN_NAME_ID,
						COLUMN_NAME_READ }, COLUMN_NAME_ID + "=?",
						new String[] { String.valueOf(id) }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					read = cursor.getInt(cursor
							.getColumnIndex(COLUMN_NAME_READ));
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}
			try {
				cursor = db.query(TABLE_NAME, new String[] { COLUMN_NAME_ID,
						COLUMN_NAME_READ }, COLUMN_NAME_ID + "=?",
						new String[] { String.valueOf(id) }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					read = cursor.getInt(cursor
							.getColumnIndex(COLUMN_NAME_READ));
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}
		}
		return read;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this id, or -1 when the
	 * database is closed or the update throws.
	 */
	public int updateRead(int id, int read) {
		DBHelper helper = DBHelper.getInstance();
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_READ, read);
			try {
				return db.update(TABLE_NAME, values, COLUMN_NAME_ID + "=?",
						new String[] { String.valueOf(id) });
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
		return -1;
	}

	/**
	 * Deletes every row. Unlike the other methods, it does not catch exceptions thrown by the
	 * delete.
	 */
	public void clean() {
		DBHelper helper = DBHelper.getInstance();
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
		}
	}
}
