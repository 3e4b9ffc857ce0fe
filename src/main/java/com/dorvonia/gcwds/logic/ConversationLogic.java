/*
 * Handles conversation-list helpers. getMsg sends at most one user-message request at a time, and
 * once the server answers success it stops sending for good. The sort puts pinned conversations
 * first and orders each part by newest time. Pinned state comes from GroupManager for groups and
 * from the stored user for one-to-one chats.
 */
package com.dorvonia.gcwds.logic;

import android.util.Pair;

import com.easemob.chat.EMConversation;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.group.GroupManager;
import com.dorvonia.protocol.message.CsUserMsg;
import com.dorvonia.protocol.message.ScUserMsg;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationLogic {

	public static final String TAG = "ConversationLogic";
	/**
	 * Set while a request is in flight so overlapping calls return without sending; onFinish
	 * clears it.
	 */
	private static boolean sending = false;

	public static void getMsg(){
		if (!sending && !GlobalStatus.sent) {
			sending  =true;
			CsUserMsg user_msg = new CsUserMsg();
			user_msg.setUserId(CurrentUser.getId());
			user_msg.setSid(CurrentUser.getSessionId());
			UserService.msg(user_msg, new ServiceCallback<ScUserMsg>() {

				@Override
				public void onSuccess(ScUserMsg obj) {
					if(obj.success == 1){
						// Once set, GlobalStatus.sent blocks every later getMsg call, not just
						// overlapping ones.
						GlobalStatus.sent = true;
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					sending =false;
					
				}
				
				
			});
		}

	}



	/**
	 * 
	 * 按照最近最后聊天时间排序
	 * 
	 * @Title: sortConversationByLastChatTime
	 * @param @param conversationList
	 * @return void 返回类型
	 */
	public static void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
		// Pinned beats unpinned; within each part, larger pair.first comes first. For example,
		// firsts 5 and 9 give isLast 1, so the 9 conversation sorts ahead.
		Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
			@Override
			public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

				boolean is_top1 = isTop(con1.second);
				boolean is_top2 = isTop(con2.second);
				if (is_top1 && is_top2) {
					return isLast(con1, con2);
				} else if (is_top1 && !is_top2) {
					return -1;
				} else if (!is_top1 && is_top2) {
					return 1;
				} else {
					return isLast(con1, con2);
				}
			}
		});

	}

	/**
	 * 
	 * 是否置顶
	 * 
	 * @Title: isTop
	 * @param @param conversation
	 * @param @return
	 * @return boolean 返回类型
	 */
	public static boolean isTop(EMConversation conversation) {
		// A private chat whose user is not found locally counts as not pinned.
		boolean is_top = false;
		String us = conversation.getUserName();
		if(conversation.isGroup()){
			GroupManager groupManager = GroupManager.getInstance();
			is_top = groupManager.isTop(us);
		} else {
			UserLogic user = UserLogic.getInstance();
			User u = user.getUser(us, false);
			if(u!=null){
				if(u.isTop()){
					is_top = true;
				}
			}
		}
		return is_top;
	}

	public static int isLast(Pair<Long, EMConversation> pair1, Pair<Long, EMConversation> pair2) {
		// The identity test on the boxed Long values is followed by equals, so equal values from
		// different objects still compare as 0.
		if (pair2.first == pair1.first || pair2.first.equals(pair1.first)) {
			return 0;
		} else if (pair2.first > pair1.first) {
			return 1;
		} else {
			return -1;
		}
	}
	
    /**
     * Uses the same newest-first ordering as the Pair version, but keyed on each conversation's
     * last message time.
     */
    public static int isLast(EMConversation con1, EMConversation con2) {
		
    	long last1,last2;
    	last1 = con1.getLastMessage().getMsgTime();
    	last2 = con2.getLastMessage().getMsgTime();
    	
    	  
    		if (last1 == last2) { 
    		return 0; 
    		} 
    		else if (last2 > last1) { 
    		return 1; 
    		} 
    		else { 
    		return -1; 
    		} 
    	}
}
