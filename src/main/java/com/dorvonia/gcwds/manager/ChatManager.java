/*
 * Fetches one page of article history for a public account from the server and turns each returned
 * item into a received text chat message that carries the article fields as attributes. loadMore
 * returns the same list object it was given. Entries are added inside the service callback, and
 * the CompleteListener reports when they are there or why there are none.
 */
package com.dorvonia.gcwds.manager;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.util.DateConvertUtil;
import com.dorvonia.protocol.message.CsMessageHistory;
import com.dorvonia.protocol.message.ScMessageHistory;
import com.dorvonia.protocol.service.MessageService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.List;

public class ChatManager {

	/**
	 * Attribute keys under which each article field is stored on the built message, next to the
	 * fixed action attribute.
	 */
	private static final String SUMMARY_KEY = "summary";
	private static final String TITLE_KEY = "title";
	private static final String URL_KEY = "url";
	private static final String IMAGE_KEY = "cover_url";
	private static final String CREATE_TIME_KEY = "create_time";
	private static final String ARTICLE_ID_KEY = "article_id";

	/**
	 * fromTime is sent as the starting point of the history request. Latitude and longitude are
	 * sent only when a current location is known.
	 */
	public static List<EMMessage> loadMore(final List<EMMessage> messageList, String yourId, final String fromTime, final CompleteListener listener) {
		CsMessageHistory message = new CsMessageHistory();
		message.from_time = fromTime;
		message.sid = CurrentUser.getSessionId();
		message.user_id = CurrentUser.getUser().id;
		message.public_id = yourId;
		if (GlobalStatus.location != null) {
			message.lat = GlobalStatus.location.getLatitude();
			message.lng = GlobalStatus.location.getLongitude();
		}

		MessageService.history(message, new ServiceCallback<ScMessageHistory>() {
			@Override
			public void onSuccess(ScMessageHistory message) {
				if (message.success == 1) {

					if (message.items.size() > 0) {
						int length = message.items.size();
						// Items are walked from last to first, so they are appended in reverse of
						// server order; for example, items [A, B, C] append C, B, A after whatever
						// the list already held.
						for (int i = length - 1; i >= 0; i--) {
							EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
							emMessage.setAcked(true);
							emMessage.setAttribute("action", "article.single");

							String createTime = message.items.get(i).createtime;

							// A missing create time gives a message time of 0. A present one is
							// parsed with the pattern yyyy-MM-dd HH:mm:ss.
							long time = createTime == null ? 0 : DateConvertUtil.getDateByFormat(createTime, "yyyy-MM-dd HH:mm:ss").getTime();

							emMessage.setMsgTime(time);

							emMessage.setAttribute(ARTICLE_ID_KEY, message.items.get(i).article_id + "");
							emMessage.setAttribute(CREATE_TIME_KEY, createTime);
							// A null cover URL is stored as an empty string, while url, title and
							// summary are stored as received.
							emMessage.setAttribute(IMAGE_KEY, message.items.get(i).cover_url == null ? "" : message.items.get(i).cover_url);
							emMessage.setAttribute(URL_KEY, message.items.get(i).url);
							emMessage.setAttribute(TITLE_KEY, message.items.get(i).title);
							emMessage.setAttribute(SUMMARY_KEY, message.items.get(i).summary);

							messageList.add(emMessage);
						}
						// Success is reported only when at least one item was appended. An empty
						// page is reported as a failure with "no message".
						listener.onSuccess();
					} else {
						listener.onFail("no message");
					}
				} else {
					listener.onFail("request failed");
				}
			}

			@Override
			public void onFail(String funcName, ProtocolException e, String desc) {
				listener.onFail(desc);
			}
		});
		return messageList;
	}
}
