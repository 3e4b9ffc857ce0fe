/*
 * Fetches friend-invite share content for each sharing platform from FriendService and caches it.
 * prepare sends one request for each of the four platforms to fill the cache ahead of use. get
 * answers from the cache when a value is present, or else requests it and hands the result to the
 * callback. Only successful responses are cached, one field per platform.
 */
package com.dorvonia.gcwds.logic;

import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.protocol.message.CsFriendInvite;
import com.dorvonia.protocol.message.ScFriendInvite;
import com.dorvonia.protocol.service.FriendService;
import com.dorvonia.protocol.utils.LiteCallback;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

public class ShareHelper {

	public static final String TAG = "ShareHelper";

	/**
	 * Platform keys sent to the server and matched case-insensitively both in get and in the
	 * response handler.
	 */
	public static final String PLATFORM_SMS = "sms";
	public static final String PLATFORM_WECHAT = "weixin";
	public static final String PLATFORM_QQ = "qq";
	public static final String PLATFORM_WECHAT_TIME_LINE = "weixin-timeline";

	private static ShareHelper instance;

	private ScFriendInvite smsFriendInvite;
	private ScFriendInvite wechatFriendInvite;
	private ScFriendInvite qqFriendInvite;
	private ScFriendInvite wechatTimelineFriendInvite;

	/**
	 * Synchronized lazy singleton, so every caller shares the same cached invites.
	 */
	public static synchronized ShareHelper getInstance() {
		if (instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}

	/**
	 * Requests with no callback only fill the caches. Nothing deduplicates them, so a get made
	 * before these return sends a second request.
	 */
	public void prepare() {
		request(PLATFORM_SMS, null);
		request(PLATFORM_QQ, null);
		request(PLATFORM_WECHAT, null);
		request(PLATFORM_WECHAT_TIME_LINE, null);
	}

	/**
	 * A cached value is delivered synchronously to the callback; a platform matching no constant
	 * leaves the callback uncalled.
	 */
	public void get(String platform, LiteCallback<ScFriendInvite> callback) {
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
		CsFriendInvite input = new CsFriendInvite();
		// Integer.parseInt throws if the current user id is null or not numeric, before anything
		// is sent; that exception reaches the caller of get or prepare.
		input.user_id = Integer.parseInt(CurrentUser.getId());
		input.sid = CurrentUser.getSessionId();
		input.platform = platform;

		FriendService.invite(input, new ServiceCallback<ScFriendInvite>() {
			@Override
			public void onSuccess(ScFriendInvite result) {
				Console.d(TAG, "result is " + result);
				try {
					// A failed result isn't cached, so the next get for that platform asks again;
					// the server's error text goes to the callback with code 0.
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
							callback.onFailed(0, result.error);
						}
					}
				} catch (Exception e) {
					// Exceptions thrown by the callback's own onSuccessed also land here and are
					// reported through onFailed.
					Console.printStackTrace(e);
					if (callback != null) {
						callback.onFailed(0, e.getMessage());
					}
				}
			}

			@Override
			public void onFail(String url, ProtocolException e, String result) {
				try {
					if (callback != null) {
						// Transport failures pass the raw response text as the error message, also
						// with code 0.
						callback.onFailed(0, result);
					}
				} catch (Exception ex) {
					Console.printStackTrace(ex);
				}
			}
		});
	}
}
