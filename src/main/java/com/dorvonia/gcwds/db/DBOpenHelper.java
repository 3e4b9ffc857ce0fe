/*
 * Opens a per-user SQLite database whose file name comes from the current user id, and creates or
 * upgrades its tables. One lazily built static instance is shared. dismiss drops that instance, so
 * the next getInstance builds a helper for whoever is the current user then. onCreate builds the
 * full schema directly, while onUpgrade applies steps chosen by the stored old version.
 */
package com.dorvonia.gcwds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.debug.Console;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DBOpenHelper";

	/**
	 * SQLiteOpenHelper compares this with the version stored in an existing file and calls
	 * onUpgrade when the stored one is lower.
	 */
	private static final int DATABASE_VERSION = 6;
	
	/**
	 * Already holds every column that the V3 and V4 ALTER statements add to older tables.
	 */
	private static final String USERNAME_TABLE_CREATE =
			"CREATE TABLE users ("
					+ "username TEXT PRIMARY KEY, "
					+ "master_id TEXT, "
					+ "nick TEXT, "
					+ "avatar TEXT, "
					+ "relation TEXT, "
					+ "is_public INTEGER, "
					+ "is_top INTEGER, "
					+ "name2 TEXT, "
					+ "pinyin_name2 TEXT, "
					+ "pinyin_nickname TEXT, "
					+ "update_time INTEGER);"; 
	
	private static final String V2_DROP_USER_TABLE =
			"drop table users";
	
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE " 
			+ "new_friends_msgs ("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username TEXT, "
			+ "groupid TEXT, "
			+ "groupname TEXT, "
			+ "reason TEXT, "
			+ "status INTEGER, "
			+ "isInviteFromMe INTEGER, "
			+ "time TEXT); ";
	
	private static final String V3_UPDATE_USER_TABLE_1 = "ALTER TABLE "
			+ "users ADD COLUMN "
			+ "name2"
			+ " TEXT";
	
	private static final String V3_UPDATE_USER_TABLE_2 = "ALTER TABLE "
			+ "users ADD COLUMN "
			+ "pinyin_name2"
			+ " TEXT";
	private static final String V3_UPDATE_USER_TABLE_3= "ALTER TABLE "
			+ "users ADD COLUMN "
			+ "pinyin_nickname"
			+ " TEXT";
	
	private static final String V4_UPDATE_USER_TABLE_1 = "ALTER TABLE "
			+ "users ADD COLUMN "
			+ "master_id"
			+ " TEXT";
	
	private static DBOpenHelper instance;
	
	private DBOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}
	
	/**
	 * The file name is fixed when the instance is first built, so after the current user changes,
	 * dismiss must run before the next call.
	 */
	public static DBOpenHelper getInstance() {
		if(instance == null) {
			instance = new DBOpenHelper(DorvoniaApplication.getInstance());
		}
		return instance;
	}
	
	private static String getUserDatabaseName() {
		// For user id 42 the file is gcwds-42.db.
		return "gcwds-" + CurrentUser.getId() + ".db"; 
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL("CREATE TABLE IF NOT EXISTS master_groups (id TEXT PRIMARY KEY, name TEXT, is_top INTEGER);");
		db.execSQL(InterestCategoryDao.INTEREST_CATEGORY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Console.d(TAG, "old db version is " + oldVersion);
		// Below version 2, users is dropped and recreated with every later column. The V3 and V4
		// column additions are therefore guarded by oldVersion >= 2, because adding a column that
		// already exists makes SQLite fail.
		if(oldVersion < 2) {
			db.execSQL(V2_DROP_USER_TABLE);
			db.execSQL(USERNAME_TABLE_CREATE);
		}
		// From version 2, this step, then master_id, master_groups and interest_category all run
		// in order. From version 4, only interest_category is created.
		if(oldVersion >= 2 && oldVersion < 3) {
			db.execSQL(V3_UPDATE_USER_TABLE_1);
			db.execSQL(V3_UPDATE_USER_TABLE_2);
			db.execSQL(V3_UPDATE_USER_TABLE_3);
		}
		if(oldVersion < 4) {
			if(oldVersion >= 2) {
				db.execSQL(V4_UPDATE_USER_TABLE_1);
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS master_groups (id TEXT PRIMARY KEY, name TEXT, is_top INTEGER);");
		}
		if(oldVersion < 5) {
			db.execSQL(InterestCategoryDao.INTEREST_CATEGORY_TABLE_CREATE);
		}
	}
	
	/**
	 * Only clears the reference and does not close the database; closeDataBase does that.
	 */
	public static void dismiss() {
		instance = null;
	}
	
	public void closeDataBase() {
		try {
			// getWritableDatabase may open or create the file just to close it. Any error is
			// logged and swallowed.
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
}
