/*
 * Holds fixed user IDs as string constants, some labelled by their Chinese doc comments with the
 * feature they belong to.
 */
package com.dorvonia.gcwds.common;

public class PublicUser {
	public static final String TAG = "PublicUser";
	/**
	 * These IDs are strings, so compare them with equals rather than ==.
	 */
	public static final String USER_ID_SYSTEM = "577";
	/** 挑战赛 */
	public static final String USER_ID_GAME = "4";
	public static final String USER_ID_INTEREST = "901";
	/** 商务合作 */
	public static final String USER_ID_BUSINESS_COOPERATION = "5";
	public static final String USER_ID_ELEGANT_DEMEANOR = "578";
	/** 我的活动 */
	public static final String USER_ID_MY_ACTIVITY = "528";
	/** 附近的活动 */
	public static final String USER_ID_NEARBY_ACTIVITY = "530";
	/** 公告栏 */
	public static final String USER_ID_ANNOUNCEMENT_BAR = "529";

}
