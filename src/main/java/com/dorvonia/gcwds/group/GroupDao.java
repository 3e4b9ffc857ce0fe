/*
 * Stores groups in a local SQLite table keyed by a text id, with each group's name and a pinned
 * flag kept as an integer. All access goes through DBOpenHelper's shared instance. The constructor
 * creates the table if it is absent, so it must run before the query methods can find the table.
 * Reads turn the integer flag into a boolean, where any nonzero value means pinned. Every method
 * catches its own exceptions, logs them and returns an empty, null, false or zero result instead
 * of throwing.
 */
package com.dorvonia.gcwds.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvonia.gcwds.db.DBOpenHelper;
import com.dorvonia.gcwds.debug.Console;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组表DAO
 *
 */
public class GroupDao {
    public static final String TAG = GroupDao.class.getSimpleName();

    /**
     * 表名
     */
    public static final String TABLE_NAME = "master_groups";

    // id
    public static final String COLUMN_ID = "id";
    // 群名称
    public static final String COLUMN_NAME = "name";
    // 是否置顶
    public static final String COLUMN_IS_TOP = "is_top";

    /**
     * 群组表创建语句
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COLUMN_ID + " TEXT PRIMARY KEY, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_IS_TOP + " INTEGER"
            + ");";

    /**
     * Package-private, so only code in this package builds the DAO; a creation error is logged and
     * swallowed, and later queries then fall back to their default results.
     */
    GroupDao() {
        try {
            // The readable database is used even for the CREATE statement, and execSQL is skipped
            // if it is not open.
            SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
            if (db.isOpen()) {
                db.execSQL(SQL_CREATE_TABLE);
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * 获取群组列表
     */
    public List<Group> getGroups() {
        // If an exception occurs midway, rows read before it are still returned, so the list may
        // be partial rather than empty.
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
            if (db.isOpen()) {
                // No selection or ordering is given, so every row comes back in whatever order
                // SQLite yields.
                cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    Group group = new Group();
                    String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                    group.setId(id);
                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    group.setName(name);
                    int isTop = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOP));
                    // Worked example: a stored 0 gives false, while 1 or 2 both give true.
                    group.setTop(isTop == 0 ? false : true);
                    groups.add(group);
                }
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        } finally {
            // The cursor is closed in finally on every path, and a failure while closing is
            // ignored so it cannot replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return groups;
    }

    /**
     * 获取群组信息
     */
    public Group getGroup(String id) {
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        Group group = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
            if (db.isOpen()) {
                cursor = db.query(TABLE_NAME, null, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
                // Only the first matching row is read; since id is the primary key, there is at
                // most one.
                if (cursor.moveToNext()) {
                    group = new Group();
                    // The id comes from the argument rather than the cursor, because the query
                    // matched on it.
                    group.setId(id);
                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    group.setName(name);
                    int isTop = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOP));
                    group.setTop(isTop == 0 ? false : true);
                }
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
            // Any error yields null, the same as a missing row, so callers cannot tell the two
            // apart.
            group = null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        return group;
    }

    /**
     * 是否置顶
     */
    public boolean isTop(String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
                if (db.isOpen()) {
                    // Only the flag column is fetched, and a missing row or an error leaves result
                    // false.
                    cursor = db.query(TABLE_NAME, new String[]{COLUMN_IS_TOP}, COLUMN_ID + "=?", new String[]{id}, null, null, null);
                    if (cursor.moveToNext()) {
                        int isTop = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOP));
                        result = isTop == 0 ? false : true;
                    }
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

        }
        return result;
    }

    /**
     * 更新
     */
    public int update(Group group) {
        // Holds the count of rows changed: 0 for a null group, an empty id, no matching row or an
        // error, and 1 when the row existed.
        int updatedVersion = 0;
        if (group == null) {
            return updatedVersion;
        }

        if (TextUtils.isEmpty(group.getId())) {
            return updatedVersion;
        }

        try {
            SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
            if (db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_NAME, group.getName());
                contentValues.put(COLUMN_IS_TOP, group.getTop());
                // The id serves only as the WHERE key and is never changed; update never inserts,
                // so a new group needs replace.
                updatedVersion = db.update(TABLE_NAME, contentValues, COLUMN_ID + "=?", new String[]{group.getId()});
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }

        return updatedVersion;
    }

    /**
     * replace代替insert
     */
    public long replace(Group group) {
        // Stays 0 when the call is skipped or throws; SQLiteDatabase.replace itself returns the
        // new row id, or -1 when it fails.
        long userId = 0;
        if (group == null) {
            return userId;
        }

        if (TextUtils.isEmpty(group.getId())) {
            return userId;
        }

        try {
            SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
            if (db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_ID, group.getId());
                contentValues.put(COLUMN_NAME, group.getName());
                contentValues.put(COLUMN_IS_TOP, group.getTop());
                // For an existing id the old row is removed and a new one inserted, so every
                // column is taken from this group.
                userId = db.replace(TABLE_NAME, null, contentValues);
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return userId;
    }
}
