/*
 * Turns one page of article history for a public account into received text chat messages.
 * loadMore builds a request from the current session, the known location and a time cursor, and
 * sends it through MessageService. On a good reply it appends one message per article to the
 * caller's list and then reports the result to the CompleteListener.
 */
package com.dorvonia.gcwds.logic;

import android.util.Log;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.framework.CompleteListener;
import com.dorvonia.gcwds.util.DateConvertUtil;
import com.dorvonia.protocol.message.CsMessageHistory;
import com.dorvonia.protocol.message.ScMessageHistory;
import com.dorvonia.protocol.service.MessageService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.List;

public class ChatLogic {
    /** 创建时间 **/
    private final static String CREATE_TIME_KEY = "create_time";

    /** 标题 **/
    private final static String TITLE_KEY = "title";
    /** 头图 **/
    private final static String IMAGE_KEY = "cover_url";
    /** 摘要 **/
    private final static String SUMMARY_KEY = "summary";
    /** URL **/
    private final static String URL_KEY = "url";

    /** article id **/
    private final static String ARTICLE_ID_KEY = "article_id";

    /**
     * Returns the same list object it was given, and messages are appended to it only inside the
     * success callback, so read the new items after callback.onSuccess.
     */
    public static List<EMMessage> loadMore(final List<EMMessage> list,String yourId,String fromTime,final CompleteListener callback){
        CsMessageHistory in = new CsMessageHistory();
        in.from_time  =fromTime;
        in.sid  = CurrentUser.getSessionId();
        in.user_id = CurrentUser.getUser().id;
        in.public_id = yourId;
        // Latitude and longitude are sent only when a location is known; otherwise those request
        // fields keep their defaults.
        if(GlobalStatus.location != null){
            in.lat = GlobalStatus.location.getLatitude();
            in.lng = GlobalStatus.location.getLongitude();
        }
        MessageService.history(in, new ServiceCallback<ScMessageHistory>() {

            @Override
            public void onSuccess(ScMessageHistory obj) {
                // Only success == 1 counts as a good reply, and an empty item list reports "no
                // message" rather than success.
                if(obj.success == 1 ){
                    if(obj.items.size() >0){
                        // Walks the items from last to first, so items [A, B, C] append C, then B,
                        // then A.
                        for (int i = obj.items.size() -1; i>=0 ; i--){
                            EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                            message.setAcked(true);
                            message.setAttribute("action", "article.single");
                            String time  = obj.items.get(i).createtime;
                            Log.i("history time ===",time+"title ==="+obj.items.get(i).title);
                            // A missing createtime gives message time 0; otherwise the string must
                            // match yyyy-MM-dd HH:mm:ss to parse.
                            message.setMsgTime(time ==null?0:DateConvertUtil.getDateByFormat(time, "yyyy-MM-dd HH:mm:ss").getTime());
                            message.setAttribute(ARTICLE_ID_KEY, obj.items.get(i).article_id+"");
                            message.setAttribute(CREATE_TIME_KEY, time);
                            // A null cover URL is stored as an empty string, while url, title and
                            // summary are stored as received.
                            message.setAttribute(IMAGE_KEY, obj.items.get(i).cover_url==null?"":obj.items.get(i).cover_url);
                            message.setAttribute(URL_KEY, obj.items.get(i).url);
                            message.setAttribute(TITLE_KEY, obj.items.get(i).title);
                            message.setAttribute(SUMMARY_KEY, obj.items.get(i).summary);
                            list.add(message);
                        }
                        callback.onSuccess();
                    }else{
                        callback.onFail("no message");
                    }
                }else{
                    callback.onFail("request failed");
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String result) {
                callback.onFail(result);
            }
        });
        return list;
    }
}
