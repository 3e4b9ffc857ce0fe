/*
 * Stores friend and group invitation messages in the new_friends_msgs SQLite table through the
 * shared DBHelper connection, turning InviteMessage objects into rows and back. getInstance lazily
 * creates one shared instance, and every construction first deletes pending and refused
 * invitations received from others. Writes go through replace, which updates by id or inserts, or
 * through bulk status updates and deletes keyed by sender username. Reads return one direct
 * invitation per sender, or all rows newest first. Status is stored as the enum ordinal, so
 * reordering the InviteMesageStatus constants changes the meaning of rows already stored.
 */
package com.dorvonia.gcwds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.debug.Console;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 处理消息表的dao类
 * 
 */
public class InviteMessageDao {
	public static final String TABLE_NAME = "new_friends_msgs";// 消息表的表名
	public static final String COLUMN_NAME_ID = "id";



	public static final String COLUMN_NAME_FROM = "username";
	
	/**
	 * Read as an int flag; the pending count and the cleanup below treat 0 as an invitation
	 * received from someone else.
	 */
	public static final String COLUMN_NAME_ISINVITEFROMME = "isInviteFromMe";

	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String TAG = "InviteMessageDao";


    /**
     * Set only by getInstance; callers that use the public constructor get a separate object,
     * which still runs the purge.
     */
    private static InviteMessageDao instance;
    
    /**
     * Each construction deletes rows, so building a second instance also discards any pending
     * invitations that arrived since the first.
     */
    public InviteMessageDao()
    {
        // remove pending and refused invitations received from others
        clearUnDealAndRefuseMessage();
    }

    /**
     * Synchronized so that two threads making the first call create one instance, and the purge in
     * the constructor runs only once through this path.
     */
    public static synchronized InviteMessageDao getInstance()
    {
        if (instance == null)
        {
            instance = new InviteMessageDao();
        }

        return instance;
    }
    
    /**
     * Upsert keyed on the message id; does nothing when the database is not open.
     */
    public void replace(InviteMessage message)
    {
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        if (db.isOpen())
        {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME_FROM, message.getFrom());
            cv.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
            cv.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
            cv.put(COLUMN_NAME_REASON, message.getReason());
            cv.put(COLUMN_NAME_TIME, message.getTime());
            // The ordinal, not the name, is persisted; getMessage and getMessages map it back by
            // comparing against the same ordinals.
            cv.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
            cv.put(COLUMN_NAME_ISINVITEFROMME, message.getIsInviteFromMe());
            // An id of 0 or less means the message has not been stored yet. The row id from insert
            // is only logged, so the passed message keeps its old id.
            int id = message.getId();
            if (id > 0)
            {
                int resultRow = db.update(TABLE_NAME, cv, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) });
                Console.d(TAG, "replace update, result row number is " + resultRow);
            }
            else
            {
                // insert returns -1 on failure, and that value is only logged here.
                long resultRow = db.insert(TABLE_NAME, null, cv);
                Console.d(TAG, "replace insert, result row number is " + resultRow);
            }
        }
    }


	
	/**
	 * The caller chooses the columns through values. Returns the number of rows changed, which is
	 * 0 when no row has that id or the database is not open.
	 */
	public int update(int messageId, ContentValues values) {
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        int resultRow = 0;
        if (db.isOpen())
        {
            resultRow = db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(messageId) });
            Console.d(TAG, "update row is " + resultRow);
        }
		
		return resultRow;
	}
	
	/**
	 * Sets one status on every row whose sender is in the list. A null or empty list returns 0
	 * without opening the database.
	 */
	public int update(List<String> usernames, InviteMessage.InviteMesageStatus status)
	{
		int resultRow = 0;
		if (usernames != null && !usernames.isEmpty())
		{
		    SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		    if (db.isOpen())
		    {
		        
		        ContentValues values = new ContentValues();
		        values.put(COLUMN_NAME_STATUS, status.ordinal());
		        // one placeholder per username
		        String placeholders = TextUtils.join(",", Collections.nCopies(usernames.size(), "?"));
		        // For ["a","b"] the clause becomes "username IN (?,?)", and the array supplies the
		        // two bound values in the same order.
		        resultRow = db.update(TABLE_NAME, values, COLUMN_NAME_FROM + " IN (" + placeholders + ")", usernames.toArray(new String[usernames.size()]));
		        Console.d(TAG, "update status, row is " + resultRow);
		    }
		}
		
		return resultRow;
	}

	
	/**
	 * Removes every row from that sender, group invitations included, and returns the number of
	 * rows deleted.
	 */
	public int delete(String from){
		int resultRow = 0;
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		if (db.isOpen())
		{
		    resultRow = db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
		    Console.d(TAG, "row is " + resultRow);
		}
		
		return resultRow;
	}
	
	/**
	 * A null or empty list returns 0 without touching the database.
	 */
	public int delete(List<String> from){
	    int resultRow = 0;
	    if (from != null && !from.isEmpty())
	    {
	        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
	        if (db.isOpen())
	        {
	            // one placeholder per username
	            String placeholders = TextUtils.join(",", Collections.nCopies(from.size(), "?"));
	            // The placeholder count matches the list size, for example three names give "IN
	            // (?,?,?)".
	            resultRow = db.delete(TABLE_NAME, COLUMN_NAME_FROM + " IN (" + placeholders + ")", from.toArray(new String[from.size()]));
	            Console.d(TAG, "delete where in row is " + resultRow);
	        }
	    }
        
        return resultRow;
    }
	
	/**
	 * 获取用户的邀请消息
	 * @param from
	 * @return
	 */
	public InviteMessage getMessage(String from)
	{
	    // Stays null when no row matches or the database is not open.
	    InviteMessage msg = null;
	    SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
	    if (db.isOpen())
	    {
	        // Matches the sender and only rows whose group id is NULL or empty, which excludes
	        // group invitations from this lookup.
	        String sql = COLUMN_NAME_FROM+"=? AND (" + COLUMN_NAME_GROUP_ID + " IS NULL OR " + COLUMN_NAME_GROUP_ID + "='')";
	        Cursor cur = db.query(TABLE_NAME, null, sql, new String[]{from}, null, null, null);
	        
	        // Only the first matching row is read; the query has no ORDER BY, so with several
	        // matches the row picked is not defined.
	        if(cur.moveToFirst()){
	            msg = new InviteMessage();
    
	            int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
	            msg.setId(id);
	            String groupId = cur.getString(cur.getColumnIndex(COLUMN_NAME_GROUP_ID));
	            msg.setGroupId(groupId);
	            String groupName = cur.getString(cur.getColumnIndex(COLUMN_NAME_GROUP_NAME));
	            msg.setGroupName(groupName);
	            String reason = cur.getString(cur.getColumnIndex(COLUMN_NAME_REASON));
	            msg.setReason(reason);
	            long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
	            msg.setTime(time);
	            int isInviteMsg = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ISINVITEFROMME));
	            msg.setIsInviteFromMe(isInviteMsg);
	            msg.setFrom(cur.getString(cur.getColumnIndex(COLUMN_NAME_FROM)));
	            int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
	            // An ordinal that matches none of the three statuses leaves setStatus uncalled, so
	            // the message keeps its default status.
	            if(status == InviteMessage.InviteMesageStatus.AGREED.ordinal())
	                msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
	            else if(status == InviteMessage.InviteMesageStatus.REFUSED.ordinal())
	                msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
	            else if(status == InviteMessage.InviteMesageStatus.APPLYING.ordinal())
	                msg.setStatus(InviteMessage.InviteMesageStatus.APPLYING);
	        }
	        
	        // Closed whether or not a row was found.
	        cur.close();
	    }

        return msg;
    }
	
	/**
	 * 获取邀请消息
	 * @return
	 */
	public List<InviteMessage> getMessages()
	{
	    List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        if (db.isOpen())
        {
            // Newest first by the time column. Returns an empty list when the table is empty or
            // the database is not open.
            String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_TIME + " DESC";
            Cursor cur = db.rawQuery(sql, null);
            
            while(cur.moveToNext()){
                InviteMessage msg = new InviteMessage();
    
                int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
                msg.setId(id);
                String from = cur.getString(cur.getColumnIndex(COLUMN_NAME_FROM));
                msg.setFrom(from); 
                String groupId = cur.getString(cur.getColumnIndex(COLUMN_NAME_GROUP_ID));
                msg.setGroupId(groupId);
                String groupName = cur.getString(cur.getColumnIndex(COLUMN_NAME_GROUP_NAME));
                msg.setGroupName(groupName);
                String reason = cur.getString(cur.getColumnIndex(COLUMN_NAME_REASON));
                msg.setReason(reason);
                long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
                msg.setTime(time);
                int isInviteMsg = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ISINVITEFROMME));
                msg.setIsInviteFromMe(isInviteMsg);
                int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
                if(status == InviteMessage.InviteMesageStatus.AGREED.ordinal())
                    msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                else if(status == InviteMessage.InviteMesageStatus.REFUSED.ordinal())
                    msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
                else if(status == InviteMessage.InviteMesageStatus.APPLYING.ordinal())
                    msg.setStatus(InviteMessage.InviteMesageStatus.APPLYING);
                
                msgs.add(msg);
            }
            cur.close();
        }

        return msgs;
    }

	 /**
     * 获取别人发来的未处理邀请消息数
     * @return
     */
    public int getUnDealMessageCount()
    {
        // Counts pending invitations received from others, that is rows with status APPLYING and
        // isInviteFromMe 0.
        int MessageCount = 0;
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        if (db.isOpen())
        {
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE status= ? AND " + COLUMN_NAME_ISINVITEFROMME + "=0";
            Cursor cursor = db.rawQuery(sql, new String[]{InviteMessage.InviteMesageStatus.APPLYING.ordinal()+""});

            // Counts by stepping through every matching row rather than asking SQL for COUNT(*).
            while(cursor.moveToNext()){
                MessageCount++;
            }

            cursor.close();
        }

        return MessageCount;
    }

	/**
	 * 删除别人发来的未处理和已拒绝的邀请消息
	 */
	public void clearUnDealAndRefuseMessage(){
		// Keeps agreed invitations and every invitation sent by this user, and removes only
		// received ones still pending or refused.
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		if(db.isOpen()){
			// A second delete with the same clause, bound to the REFUSED ordinal instead of
			// APPLYING.
			db.delete(TABLE_NAME,COLUMN_NAME_STATUS+" = ?"+ " AND "+COLUMN_NAME_ISINVITEFROMME+"=0",new String[]{InviteMessage.InviteMesageStatus.APPLYING.ordinal()+""});
			db.delete(TABLE_NAME,COLUMN_NAME_STATUS+" = ?"+ " AND "+COLUMN_NAME_ISINVITEFROMME+"=0",new String[]{InviteMessage.InviteMesageStatus.REFUSED.ordinal()+""});
		}
	}
}
