/*
 * Fetches and caches friend-invite content for four share platforms through FriendService. prepare
 * requests all four in advance without callbacks. get answers from the cache, or requests the
 * content and answers through the callback. Only successful responses are cached, so failures are
 * retried on the next get.
 */
package com.dorvonia.gcwds.manager;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.protocol.message.CsFriendInvite;
import com.dorvonia.protocol.message.ScFriendInvite;
import com.dorvonia.protocol.service.FriendService;
import com.dorvonia.protocol.utils.LiteCallback;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

public class ShareHelper {
	public static final String TAG = "ShareHelper";

	public static final String PLATFORM_QQ = "qq";
	public static final String PLATFORM_SMS = "sms";
	public static final String PLATFORM_WECHAT = "weixin";
	public static final String PLATFORM_WECHAT_TIME_LINE = "weixin-timeline";

	private static ShareHelper instance;
	/**
	 * One cached response per platform; each stays null until a successful request for that
	 * platform.
	 */
	private ScFriendInvite qqFriendInvite = null;
	private ScFriendInvite smsFriendInvite = null;
	private ScFriendInvite wechatFriendInvite = null;
	private ScFriendInvite wechatTimelineFriendInvite = null;

	public static synchronized ShareHelper getInstance() {
		if (instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}

	/**
	 * Warms the cache; results arrive asynchronously and fill the fields only on success.
	 */
	public void prepare() {
		request(PLATFORM_SMS, null);
		request(PLATFORM_QQ, null);
		request(PLATFORM_WECHAT, null);
		request(PLATFORM_WECHAT_TIME_LINE, null);
	}

	/**
	 * Platform names match case-insensitively. An unknown platform never invokes the callback. On
	 * a cache hit the callback runs at once on the caller's thread, so it must not be null.
	 */
	public void get(String platform, final LiteCallback<ScFriendInvite> callback) {
		if (PLATFORM_SMS.equalsIgnoreCase(platform)) {
			if (smsFriendInvite == null) {
				request(PLATFORM_SMS, callback);
			} else {
				callback.onSuccessed(smsFriendInvite);
			}
		} else if (PLATFORM_QQ.equalsIgnoreCase(platform)) {
			if (qqFriendInvite == null) {
				request(PLATFORM_QQ, callback);
			} else {
				callback.onSuccessed(qqFriendInvite);
			}
		} else if (PLATFORM_WECHAT.equalsIgnoreCase(platform)) {
			if (wechatFriendInvite == null) {
				request(PLATFORM_WECHAT, callback);
			} else {
				callback.onSuccessed(wechatFriendInvite);
			}
		} else if (PLATFORM_WECHAT_TIME_LINE.equalsIgnoreCase(platform)) {
			if (wechatTimelineFriendInvite == null) {
				request(PLATFORM_WECHAT_TIME_LINE, callback);
			} else {
				callback.onSuccessed(wechatTimelineFriendInvite);
			}
		}
	}

	private void request(final String platform, final LiteCallback<ScFriendInvite> callback) {
		CsFriendInvite requestObject = new CsFriendInvite();
		// The current user id must be numeric, otherwise parseInt throws before any request is
		// sent.
		requestObject.user_id = Integer.parseInt(CurrentUser.getId());
		requestObject.sid = CurrentUser.getSessionId();
		requestObject.platform = platform;
		FriendService.invite(requestObject, new ServiceCallback<ScFriendInvite> () {

			@Override
			public void onSuccess(ScFriendInvite result) {
				Console.d(TAG, "result is " + result);
				try {
					// A response with success false is not cached; the callback gets its error
					// text with code 0.
					if (result.success) {
						if (PLATFORM_SMS.equalsIgnoreCase(platform)) {
							smsFriendInvite = result;
						} else if (PLATFORM_QQ.equalsIgnoreCase(platform)) {
							qqFriendInvite = result;
						} else if (PLATFORM_WECHAT.equalsIgnoreCase(platform)) {
							wechatFriendInvite = result;
						} else if (PLATFORM_WECHAT_TIME_LINE.equalsIgnoreCase(platform)) {
							wechatTimelineFriendInvite = result;
						}
						
						if (callback != null) {
							callback.onSuccessed(result);
						}
					} else {
						if (callback != null) {
							// Every failure path reports code 0, so callers can tell failures
							// apart only by the message.
							callback.onFailed(0, result.error);
						}
					}

				} catch (final Exception e) {
					Console.printStackTrace(e);
					if (callback != null) {
						callback.onFailed(0, e.getMessage());
					}
				}
			}

			@Override
			public void onFail(String url, ProtocolException exception, String response) {
				try {
					if (callback != null) {
						callback.onFailed(0, response);
					}

				} catch (final Exception e) {
					Console.printStackTrace(e);
				}
			}
		});
	}

}
