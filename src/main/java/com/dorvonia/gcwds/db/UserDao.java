/*
 * Caches user profiles in the users SQLite table through the shared DBHelper connection, keyed by
 * the username column, which holds the user id. getUsers turns every row into a User, filling
 * empty text fields with "" and an empty relation with the stranger value. save(User) updates the
 * row for that id and inserts when no row exists; save(List) writes a whole batch with one
 * compiled REPLACE statement inside a single transaction. clearExpiredUsers drops rows whose
 * update time is more than six days old, and clearAllUsers empties the table.
 */
package com.dorvonia.gcwds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.util.StringUtil;
import com.dorvonia.gcwds.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDao {

	private static final String TAG = UserDao.class.getSimpleName();

	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_USER_ID = "username";
	public static final String COLUMN_NAME_USER_MASTER_ID = "master_id";
	public static final String COLUMN_NAME_IS_PUBLIC = "is_public";
	public static final String COLUMN_NAME_NICKNAME = "nick";
	public static final String COLUMN_NAME_NAME2 = "name2";
	/**
	 * Holds the nickname pinyin, although its column string is pinyin_name2, and the next constant
	 * is the other way round. Reads and writes all go through the constants, so changing either
	 * string alone would swap the values in existing rows.
	 */
	public static final String COLUMN_NAME_PINYIN_NICKNAME = "pinyin_name2";
	public static final String COLUMN_NAME_PINYIN_NAME2 = "pinyin_nickname";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_RELATION = "relation";
	public static final String COLUMN_NAME_UPDATETIME = "update_time";
	public static final String COLUMN_NAME_HOMETOWN_PROVINCE = "hometown_province";
	public static final String COLUMN_NAME_HOMETOWN_CITY = "hometown_city";
	public static final String COLUMN_NAME_IS_TOP = "is_top";
	public static final String RELATION_UNKNOWN = "0";// 未知关系
	public static final String RELATION_FRIEND = "1";// 好友
	public static final String RELATION_PUBLIC = "2";// 公共账号
	public static final String RELATION_STRANGER = "3";// 陌生人
	
	/**
	 * Loads every cached row with no filter or ordering. Returns an empty list when the database
	 * is not open.
	 */
	public List<User> getUsers() {
		List<User> contactList = new ArrayList<User>();
		SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        if (db.isOpen())
        {
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                User user = new User();
                String userid = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_USER_ID));
                String master_id = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_USER_MASTER_ID));
                String nickname = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_NICKNAME));
                String avatar = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_AVATAR));
                String relation = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_RELATION));
                String remarkName = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_NAME2));
                String remarkNamePinyin = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_PINYIN_NAME2));
                String nicknamePinyin = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_PINYIN_NICKNAME));

                String hometownProvince = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_HOMETOWN_PROVINCE));
                String hometownCity = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_HOMETOWN_CITY));

                // A non-numeric stored id is not copied, so user.id keeps the User default for
                // that row.
                if (Utils.isNumeric(userid)) {
                    user.id = userid;
                }
                user.masterId = master_id;
                // An empty nickname uses the one-argument setter, so any stored pinyin for it is
                // not passed on; remark names below follow the same rule.
                if (TextUtils.isEmpty(nickname))
                    user.setNickname("");
                else
                    user.setNickname(nickname, nicknamePinyin);

                if (TextUtils.isEmpty(remarkName))
                    user.setRemarkName("");
                else
                    user.setRemarkName(remarkName, remarkNamePinyin);

                if (TextUtils.isEmpty(avatar))
                    user.thumbUrl = "";
                else
                    user.thumbUrl = avatar;
                // A missing relation is read as RELATION_STRANGER ("3"), not RELATION_UNKNOWN.
                if (TextUtils.isEmpty(relation))
                    user.relation = RELATION_STRANGER;
                else
                    user.relation = relation;

                if (TextUtils.isEmpty(hometownProvince))
                    user.hometownProvince = "";
                else
                    user.hometownProvince = hometownProvince;

                if (TextUtils.isEmpty(hometownCity))
                    user.hometownCity = "";
                else
                    user.hometownCity = hometownCity;

                // Stored as an int and copied as it is, with no mapping.
                user.isPublic = cursor.getInt(cursor
                        .getColumnIndex(COLUMN_NAME_IS_PUBLIC));

                /**
                 * 0为不置顶，1为置顶
                 */
                int isTop = cursor.getInt(cursor
                        .getColumnIndex(COLUMN_NAME_IS_TOP));
                // Only the value 1 means pinned; 0 and any other value unpin the user.
                if (isTop == 1) {
                    user.setTop(true);
                } else {
                    user.setTop(false);
                }

                
                user.updateTime = cursor.getLong(cursor
                        .getColumnIndex(COLUMN_NAME_UPDATETIME));
                contactList.add(user);
            }
            cursor.close();
        }
		
		return contactList;
	}

	/**
	 * 保存单个好友
	 * 
	 * @param user
	 */
	public void save(User user) {
		// A user with no id is skipped, because the id is the key for both the update and the
		// insert.
		if (TextUtils.isEmpty(user.id)) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_USER_ID, user.id);
		// Optional fields are put only when present, so an update leaves the stored values of
		// absent fields as they were, and an insert simply omits them.
		if (!TextUtils.isEmpty(user.masterId))
			values.put(COLUMN_NAME_USER_MASTER_ID, user.masterId);
		if (user.getNickname() != null)
			values.put(COLUMN_NAME_NICKNAME, user.getNickname());
		if (user.getRemarkName() != null)
			values.put(COLUMN_NAME_NAME2, user.getRemarkName());
		if (user.getNicknamePinyin() != null)
			values.put(COLUMN_NAME_PINYIN_NICKNAME, user.getNicknamePinyin());
		if (user.getRemarkNamePinyin() != null)
			values.put(COLUMN_NAME_PINYIN_NAME2,
					user.getRemarkNamePinyin());
		if (!TextUtils.isEmpty(user.getHometownProvince()))
			values.put(COLUMN_NAME_HOMETOWN_PROVINCE,
					user.getHometownProvince());
		if (!TextUtils.isEmpty(user.getHometownCity()))
			values.put(COLUMN_NAME_HOMETOWN_CITY, user.getHometownCity());
		if (user.thumbUrl != null)
			values.put(COLUMN_NAME_AVATAR, user.thumbUrl);
		// These four fields and is_top are always written, so an update always overwrites them.
		values.put(COLUMN_NAME_IS_PUBLIC, user.isPublic);
		values.put(COLUMN_NAME_RELATION, user.relation);
		values.put(COLUMN_NAME_UPDATETIME, user.updateTime);
		if (user.isTop()) {
			values.put(COLUMN_NAME_IS_TOP, 1);
		} else {
			values.put(COLUMN_NAME_IS_TOP, 0);
		}
	
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        if (db.isOpen())
        {
            // 先尝试更新
            int resultRow = db.update(TABLE_NAME, values, COLUMN_NAME_USER_ID + "= ?", new String[] { String.valueOf(user.id) } );
            // No row had this id, so a new row is inserted. The user is marked as still changed
            // only when insert returns 0 or less, such as -1 on failure; when the database is not
            // open the flag is left alone.
            if (resultRow == 0)
            {
            	long insertRow = db.insert(TABLE_NAME, null, values);  
            	user.setChanged(insertRow <= 0);
            }
            else
            	user.setChanged(false);
        }
	}

	/**
	 * Wraps the text in double quotes and escapes inner quotes with a backslash, for example ab"c
	 * becomes "ab\"c".
	 */
	private static String getValue(String v) {
		return "\"" + v.replace("\"", "\\\"") + "\"";
	}

	/**
	 * Rewrites the caller's array in place before joining, so ["a","b"] is left holding quoted
	 * strings, and the result is those items joined with a comma.
	 */
	public String joinValues(String[] values) {
		for (int i = 0; i < values.length; ++i)
			values[i] = getValue(values[i]);
		return StringUtil.join(values, ",");
	}

	/**
	 * 保存好友list
	 * 
	 * @param contactList
	 */
	public synchronized boolean save(List<User> contactList) {
		if (contactList.isEmpty())
			return true;

		boolean result = true;

		// REPLACE replaces an existing row only when the table schema gives it a uniqueness
		// conflict; otherwise it inserts.
		StringBuilder sb = new StringBuilder();
		// REPLACE INTO table_name (column, column,column) VALUES(?,?,?)
		sb.append("REPLACE INTO ").append(TABLE_NAME);
		sb.append("(");
		sb.append(COLUMN_NAME_USER_ID).append(",");
		sb.append(COLUMN_NAME_USER_MASTER_ID).append(",");
		sb.append(COLUMN_NAME_NICKNAME).append(",");
		sb.append(COLUMN_NAME_NAME2).append(",");
		sb.append(COLUMN_NAME_PINYIN_NICKNAME).append(",");
		sb.append(COLUMN_NAME_PINYIN_NAME2).append(",");
		sb.append(COLUMN_NAME_AVATAR).append(",");
		sb.append(COLUMN_NAME_IS_PUBLIC).append(",");
		sb.append(COLUMN_NAME_RELATION).append(",");
		sb.append(COLUMN_NAME_UPDATETIME).append(",");
		sb.append(COLUMN_NAME_HOMETOWN_PROVINCE).append(",");
		sb.append(COLUMN_NAME_HOMETOWN_CITY).append(",");
		sb.append(COLUMN_NAME_IS_TOP);
		sb.append(")");
		// Thirteen placeholders, one per column listed above, and the bind indexes below follow
		// the same order.
		sb.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

		String sql = sb.toString();
		Console.d(TAG, "sql is " + sql);

		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		if (db.isOpen()) {
			SQLiteStatement stat = null;
			try {
				stat = db.compileStatement(sql);
				// The statement is compiled once and reused for every user. Every row commits
				// together, and any exception skips setTransactionSuccessful, so the whole batch
				// rolls back.
				db.beginTransaction();
				Console.d(TAG, "begin transaction");

				for (User user : contactList) {
					// Android's bindString throws on null, which is why most getters fall back to
					// "". The id, relation and both hometown fields have no fallback, so they must
					// be non-null, or the batch fails and returns false.
					stat.bindString(1, user.getId());
					stat.bindString(2,
							(user.getMasterId() == null ? "" : user
									.getMasterId()));
					stat.bindString(3,
							(user.getNickname() == null ? "" : user
									.getNickname()));
					stat.bindString(4,
							(user.getRemarkName() == null ? "" : user
									.getRemarkName()));
					stat.bindString(
							5,
							(user.getNicknamePinyin() == null ? "" : user
									.getNicknamePinyin()));
					stat.bindString(
							6,
							(user.getRemarkNamePinyin() == null ? "" : user
									.getRemarkNamePinyin()));
					stat.bindString(7, (user.getThumbUrl() == null ? "" : user
							.getThumbUrl()));
					// getType is written into the is_public column and getTop into is_top.
					stat.bindLong(8, user.getType());
					stat.bindString(9, user.getRelation());
					stat.bindLong(10, user.getUpdateTime());
					stat.bindString(11, user.getHometownProvince());
					stat.bindString(12, user.getHometownCity());
					stat.bindLong(13, user.getTop());
					stat.executeInsert();
				}

				// Flags are cleared after the batch is marked successful but before endTransaction
				// commits it. On an exception the flags stay as they were.
				db.setTransactionSuccessful();
				for (User user : contactList) {
					user.setChanged(false);
				}
			} catch (Exception e) {
			    Console.printStackTrace(e);
				result = false;
			} finally {
				// Commits when the batch was marked successful and rolls back otherwise; the
				// compiled statement is closed afterward.
				db.endTransaction();
				Console.d(TAG, "end transaction");
				if (stat != null)
					stat.close();
			}
		}

		return result;
	}

	/**
	 * 6天的缓存时间
	 */
	private static final long DEFAULT_CACHE_TIME = 6L * 24 * 60 * 60 * 1000;

	/**
	 * 清除过期的用户缓存
	 */
	public void clearExpiredUsers() {
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        if (db.isOpen())
        {        	
        	// The cutoff is now minus six days in milliseconds, for example 1,000,000,000,000
        	// minus 518,400,000 gives 999,481,600,000. Rows with a smaller update_time are
        	// deleted.
        	long cacheDate = new Date().getTime() - DEFAULT_CACHE_TIME;
        	db.delete(TABLE_NAME, COLUMN_NAME_UPDATETIME + "< ?", new String[] { String.valueOf(cacheDate) });
        }
	}

	/**
	 * Deletes every row without conditions.
	 */
	public void clearAllUsers() {
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        if (db.isOpen())        	
        	db.delete(TABLE_NAME, null, null);
	}

}
