/*
 * Reads and writes master_groups rows through the current account's DBHelper: one row per group,
 * keyed by its id text, with a name and a top flag stored as an integer. Each method gets the
 * database from DBHelper.getInstance() at call time, so after an account switch it works on the
 * new account's file. Errors are logged and turned into an empty list, null, false or 0 rather
 * than thrown. Constructing a GroupDao makes sure the table exists.
 */
package com.dorvonia.gcwds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvonia.gcwds.data.Group;
import com.dorvonia.gcwds.debug.Console;

import java.util.ArrayList;
import java.util.List;

public class GroupDao {

    public static final String TAG = GroupDao.class.getSimpleName();

    public static final String TABLE_NAME = "master_groups";

    /** 领队ID */
    public static final String COLUMN_ID = "id";

    /** 名称 */
    public static final String COLUMN_NAME = "name";

    /** 是否置顶 */
    public static final String COLUMN_IS_TOP = "is_top";

    /**
     * IF NOT EXISTS lets DBHelper.onCreate, the version-4 upgrade and the constructor all run this
     * on a file that already has the table.
     */
    public static final String SQL_CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        + COLUMN_ID + " TEXT PRIMARY KEY, "
        + COLUMN_NAME + " TEXT, "
        + COLUMN_IS_TOP + " INTEGER);";

    public GroupDao() {
        try {
            final SQLiteDatabase db = DBHelper
                    .getInstance()
                    .getReadableDatabase();

            if (db.isOpen()) {
                db.execSQL(SQL_CREATE_TABLE);
            }
        } catch (final Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * With no ORDER BY, the list comes in whatever order SQLite returns. A failure part way
     * through returns the groups read before it.
     */
    public List<Group> getGroups() {
        final List<Group> groups = new ArrayList<>();

        Cursor cursor = null;

        try {
            final SQLiteDatabase db = DBHelper
                    .getInstance()
                    .getReadableDatabase();

            if (db.isOpen()) {
                cursor = db.query(TABLE_NAME,
                                  null,
                                  null,
                                  null,
                                  null,
                                  null,
                                  null);

                while (cursor.moveToNext()) {
                    final Group group = new Group();

                    String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                    group.setId(id);

                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    group.setName(name);

                    int top = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOP));
                    // Any nonzero stored value counts as top.
                    group.setTop(top != 0);

                    groups.add(group);
                }
            }
        } catch (final Exception e) {
            Console.printStackTrace(e);
        } finally {
            if (cursor != null) {
                try {
                    // Close failures are ignored, so they cannot replace the method's result.
                    cursor.close();
                } catch (final Exception e) {
                }
            }
        }

        return groups;
    }

    /**
     * Returns null for an empty id, when no row matches, or on any error.
     */
    public Group getGroup(final String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        Group group = null;

        Cursor cursor = null;

        try {
            final SQLiteDatabase db = DBHelper
                    .getInstance()
                    .getWritableDatabase();

            if (db.isOpen()) {
                cursor = db.query(TABLE_NAME,
                                  null,
                                  COLUMN_ID + " = ?",
                                  new String[] { id },
                                  null,
                                  null,
                                  null);

                // Only the first row is read; id is the primary key, so at most one row can match.
                if (cursor.moveToNext()) {
                    group = new Group();

                    // The id is taken from the argument rather than read from the row.
                    group.setId(id);

                    final String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    group.setName(name);

                    final int top = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOP));
                    group.setTop(top != 0);
                }
            }
        } catch (final Exception e) {
            Console.printStackTrace(e);
            // Reset so that a group filled only in part is never returned.
            group = null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception e) {
                }
            }
        }

        return group;
    }

    /**
     * Returns false for an empty id, when no row matches, or on error.
     */
    public boolean isTop(final String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        boolean top = false;

        Cursor cursor = null;

        try {
            final SQLiteDatabase db = DBHelper
                    .getInstance()
                    .getWritableDatabase();

            if (db.isOpen()) {
                // Only the is_top column is fetched.
                cursor = db.query(TABLE_NAME,
                                  new String[] { COLUMN_IS_TOP },
                                  COLUMN_ID + "=?",
                                  new String[] { id },
                                  null,
                                  null,
                                  null);

                if (cursor.moveToNext()) {
                    final int topInt = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOP));
                    top = topInt != 0;
                }
            }
        } catch (final Exception e) {
            Console.printStackTrace(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception e) {
                }
            }
        }

        return top;
    }

    /**
     * Changes the name and top flag of a row that already exists and returns how many rows
     * changed. It returns 0 for a null group, an empty id, no matching row or an error. A group
     * that has not been stored stays absent; replace inserts it.
     */
    public int update(final Group group) {
        if (group == null || TextUtils.isEmpty(group.getId())) {
            return 0;
        }

        int count = 0;

        try {
            final SQLiteDatabase db = DBHelper
                    .getInstance()
                    .getWritableDatabase();

            if (db.isOpen()) {
                final ContentValues values = new ContentValues();

                values.put(COLUMN_NAME, group.getName());
                values.put(COLUMN_IS_TOP, group.getTop());

                count = db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { group.getId() });
            }
        } catch (final Exception e) {
            Console.printStackTrace(e);
        }

        return count;
    }

    /**
     * SQLite REPLACE deletes any row with the same id and inserts a new one, so this both adds and
     * overwrites. It returns the new row id, 0 for a null group, an empty id or a thrown error,
     * and SQLiteDatabase.replace itself reports -1 when the insert fails.
     */
    public long replace(final Group group) {
        if (group == null || TextUtils.isEmpty(group.getId())) {
            return 0L;
        }

        long rowId = 0L;

        try {
            final SQLiteDatabase db = DBHelper
                    .getInstance()
                    .getWritableDatabase();

            if (db.isOpen()) {
                final ContentValues values = new ContentValues();
                values.put(COLUMN_ID, group.getId());
                values.put(COLUMN_NAME, group.getName());
                values.put(COLUMN_IS_TOP, group.getTop());

                rowId = db.replace(TABLE_NAME, null, values);
            }
        } catch (final Exception e) {
            Console.printStackTrace(e);
        }

        return rowId;
    }

}
