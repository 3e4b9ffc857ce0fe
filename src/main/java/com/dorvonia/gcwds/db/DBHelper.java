/*
 * Opens one SQLite file per account, named after CurrentUser.getId(), and creates or upgrades its
 * tables: users, new_friends_msgs, GroupDao's master_groups, master_walk and InterestCategoryDao's
 * table. A single lazily built instance is shared, and dismiss drops it so that the next
 * getInstance builds a helper for the current id's file. onUpgrade applies its steps in ascending
 * order of the old version, so a file from any older version reaches version 11.
 */
package com.dorvonia.gcwds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBOpenHelper";

    /**
     * Raising this makes onUpgrade run on existing files; each new step needs its own oldVersion
     * guard there and a matching change in onCreate.
     */
    private static final int DATABASE_VERSION = 11;

    private static final String USERNAME_TABLE_CREATE =
            "CREATE TABLE users ("
                    /* 对方环信帐号 */
                    + "username TEXT PRIMARY KEY, "
            /* 领队ID */
                    + "master_id TEXT, "
                    /* 对方昵称 */
                    + "nick TEXT, "
                    /* 对方头像 */
                    + "avatar TEXT, "
                    /* 关系 */
                    + "relation TEXT, "
                    /* 是否打开隐私设置 */
                    + "is_public INTEGER, "
                    /* 是否置顶 */
                    + "is_top INTEGER, "
                    /* 四维圈数据 */
                    + "name2 TEXT, "
                    /* 四维圈拼音 */
                    + "pinyin_name2 TEXT, "
                    + "pinyin_nickname TEXT, "
                    /* 籍贯所在省 */
                    + "hometown_province TEXT, "
                    /* 籍贯所在市 */
                    + "hometown_city TEXT, "
                    /* 最后更新时间 */
                    + "update_time INTEGER);";

    private static final String INIVTE_MESSAGE_TABLE_CREATE =
            "CREATE TABLE new_friends_msgs ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "username TEXT, "
                    + "groupid TEXT, "
                    + "groupname TEXT, "
                    + "reason TEXT, "
                    + "status INTEGER, "
                    + "isInviteFromMe INTEGER, "
                    + "time TEXT"
                    + "); ";

    private static final String V2_DROP_USER_TABLE = "drop table users";

    private static final String V3_UPDATE_USER_TABLE_1 = "ALTER TABLE users ADD COLUMN name2 TEXT";
    private static final String V3_UPDATE_USER_TABLE_2 = "ALTER TABLE users ADD COLUMN pinyin_name2 TEXT";
    private static final String V3_UPDATE_USER_TABLE_3 = "ALTER TABLE users ADD COLUMN pinyin_nickname TEXT";

    private static final String V4_UPDATE_USER_TABLE_1 = "ALTER TABLE users ADD COLUMN master_id TEXT";

    private static final String V5_UPDATE_USER_TABLE_1 = "ALTER TABLE users ADD COLUMN hometown_province TEXT";
    private static final String V5_UPDATE_USER_TABLE_2 = "ALTER TABLE users ADD COLUMN hometown_city TEXT";

    private static final String V8_DROP_USER_TABLE = "drop table users";

    /**
     * Bound to the file name chosen when it was built; it keeps using that file after an id change
     * until dismiss clears it.
     */
    private static DBHelper instance = null;

    private DBHelper(final Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static DBHelper getInstance() {
        if (instance == null) {
            // Built with the application context, so the helper does not hold on to any Activity.
            instance = new DBHelper(BaseApplication.getInstance());
        }

        return instance;
    }

    private static String getUserDatabaseName() {
        // Id "123" gives gcwds-123.db; with no id it is gcwds-0.db.
        return "gcwds-" + CurrentUser.getId() + ".db";
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(GroupDao.SQL_CREATE_TABLE);
        db.execSQL("CREATE TABLE IF NOT EXISTS master_walk (id INTEGER PRIMARY KEY AUTOINCREMENT, date_time TEXT, count INTEGER);");
        db.execSQL(InterestCategoryDao.INTEREST_CATEGORY_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        Console.d(TAG, "old db version is " + oldVersion);

        // Files at version 0 or 1 get a freshly created users table, and its existing rows are
        // lost.
        if (oldVersion < 2) {
            db.execSQL(V2_DROP_USER_TABLE);
            db.execSQL(USERNAME_TABLE_CREATE);
        }

        // a freshly created users table already has these columns
        if (oldVersion >= 2 && oldVersion < 3) {
            db.execSQL(V3_UPDATE_USER_TABLE_1);
            db.execSQL(V3_UPDATE_USER_TABLE_2);
            db.execSQL(V3_UPDATE_USER_TABLE_3);
        }

        // A version-1 file skips the master_id column because the table recreated above already
        // has it.
        if (oldVersion < 4) {
            if (oldVersion >= 2) {
                db.execSQL(V4_UPDATE_USER_TABLE_1);
            }
            db.execSQL(GroupDao.SQL_CREATE_TABLE);
        }

        // Every file older than 8 gets a fresh users table. That table already holds all current
        // columns, so rows stored before are lost.
        if (oldVersion < 8) {
            db.execSQL(V8_DROP_USER_TABLE);
            db.execSQL(USERNAME_TABLE_CREATE);
        }

        if (oldVersion < 9) {
            db.execSQL("CREATE TABLE IF NOT EXISTS master_walk (id INTEGER PRIMARY KEY AUTOINCREMENT, date_time TEXT, count INTEGER);");
        }

        // Only files at version 8 or 9 need the hometown columns added; older files got them from
        // the recreation above.
        if (oldVersion >= 8 && oldVersion < 10) {
            db.execSQL(V5_UPDATE_USER_TABLE_1);
            db.execSQL(V5_UPDATE_USER_TABLE_2);
        }

        if (oldVersion < 11) {
            db.execSQL(InterestCategoryDao.INTEREST_CATEGORY_TABLE_CREATE);
        }
    }

    /**
     * Only drops the reference and does not close the old helper's database.
     */
    public static void dismiss() {
        instance = null;
    }

    public void closeDataBase() {
        try {
            // getWritableDatabase opens the file if it is not open, so on a closed helper this
            // opens and then closes it; failures are only logged.
            final SQLiteDatabase db = getWritableDatabase();
            db.close();
        } catch (final Exception e) {
            Console.printStackTrace(e);
        }
    }


}
