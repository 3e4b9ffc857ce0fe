/*
 * Decides whether and how to tell the user about incoming chat messages. onNewMsg drops silent
 * messages and messages arriving while notifications are switched off, then hands the rest to
 * sendMessageNotification. That method keeps one system notification per conversation with a
 * running message count, and builds the tap intent. showNotification posts it, and
 * viberateAndPlayTone vibrates and plays a tone under a quiet-hours schedule and a two-second
 * throttle. The singleton's counters and maps are shared state between these calls, and reset
 * clears them.
 */
package com.dorvonia.gcwds.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.util.SmileUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 新消息提示管理器
 */
public class NotifyManager {
	private static final String TAG = "NotifyManager";
	/**
	 * Lazily created by the synchronized getInstance, so every caller shares the same counters and
	 * maps.
	 */
	private static NotifyManager instance;
	/**
	 * Built once from the bundled message sound and reused; it stays null until the first
	 * sound-enabled alert.
	 */
	private Ringtone ringtone = null;

	private NotificationManager notificationManager = null;

	/**
	 * Time of the last vibrate or tone, in milliseconds, used to suppress alerts that come less
	 * than 2000 ms apart.
	 */
	private long lastNotifiyTime;
	private AudioManager audioManager;
	private Vibrator vibrator;

	/**
	 * Messages counted so far, keyed by notification id; reading an id that is not present yields
	 * 0.
	 */
	private SparseIntArray message_count = new SparseIntArray();

	/**
	 * Maps a single-chat sender id to its notification id, so further messages from that sender
	 * update one notification instead of adding another.
	 */
	private HashMap<String, Integer> user_map = new HashMap<String, Integer>();

	/**
	 * Same role as the sender map above, keyed by group id (the message target).
	 */
	private HashMap<String, Integer> group_map = new HashMap<String, Integer>();

	private HashMap<String, Integer> room_map = new HashMap<String, Integer>();

	private SparseIntArray userInviteMap = new SparseIntArray();

	/**
	 * Source of new notification ids; sendMessageNotification, showNotification and
	 * getNextNotificationNum all advance it.
	 */
	private int notification_num = 0;

	private Context appContext;

	private String packageName;

	/**
	 * Needs BaseApplication.getInstance() to already return the application, because all system
	 * services are fetched from it here.
	 */
	private NotifyManager() {
		appContext = BaseApplication.getInstance();
		notificationManager =
				(NotificationManager) appContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
		packageName = appContext.getApplicationInfo().packageName;
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Clears the counts first and then removes every posted notification, so the next conversation
	 * starts again at id 1.
	 */
	public void reset() {
		resetNotificationCount();
		cancelNotificatons();
	}

	void resetNotificationCount() {
		notification_num = 0;
		message_count.clear();
		user_map.clear();
		group_map.clear();
		room_map.clear();
		userInviteMap.clear();
	}

	void cancelNotificatons() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}

	}

	/**
	 * Synchronized so that concurrent messages do not race on the shared counter and maps.
	 */
	public synchronized void onNewMsg(EMMessage message) {
		if(EMChatManager.getInstance().isSlientMessage(message)){
			return;
		}
		if (SettingManager.getInstance().getMsgNotification()) {
			sendMessageNotification(message);
		}
	}
	
	/**
	 * Advances the shared counter and returns the new value, so ids it hands out are not reused by
	 * later conversations.
	 */
	public int getNextNotificationNum() {
		notification_num ++;
		return notification_num;
	}

	/**
	 * Picks a title and a per-conversation notification id, builds the ticker text and tap intent,
	 * and then calls showNotification.
	 */
	public void sendMessageNotification(EMMessage message) {
		String userId = message.getFrom();
		User user = UserManager.getInstance().getUser(userId);
		// Messages from senders that UserManager cannot resolve produce no notification at all.
		if (user == null) {
			return;
		}
		String title = ""; // 消息来源
		// If a group or room lookup returns null, these defaults stand: an empty title, id 0 and
		// count 0.
		int notification_id = 0;
		int msg_count = 0;
        	if (EMMessage.ChatType.GroupChat == message.getChatType()) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
			if (group != null) {
				title = group.getGroupName();
				// 群消息
				if (group_map.containsKey(message.getTo())) {
					notification_id = group_map.get(message.getTo());
					msg_count = message_count.get(notification_id);
					msg_count++;
				} else {
					notification_num++;
					msg_count = 1;
					notification_id = notification_num;
					group_map.put(message.getTo(), notification_id);
				}
				message_count.put(notification_id, msg_count);
			}
        } else if(EMMessage.ChatType.ChatRoom == message.getChatType()){
                EMChatRoom chatroom = EMChatManager.getInstance().getChatRoom(message.getTo());
                if (chatroom != null) {
                        title = chatroom.getName();
                        if (room_map.containsKey(message.getTo())) {
                                notification_id = room_map.get(message.getTo());
                                msg_count = message_count.get(notification_id);
                                msg_count++;
                        } else {
                                notification_num++;
                                msg_count = 1;
                                notification_id = notification_num;
                                room_map.put(message.getTo(), notification_id);
                        }

                        message_count.put(notification_id, msg_count);
                }
		} else {
			title = user.getDisplayName();
			if (user_map.containsKey(userId)) {
				notification_id = user_map.get(userId);
				msg_count = message_count.get(notification_id);
				msg_count++;

			} else {
				notification_num++;
				msg_count = 1;
				notification_id = notification_num;
				user_map.put(userId, notification_id);
			}
			message_count.put(notification_id, msg_count);
		}
		// 构建显示信息
		try {
			String ticker_text = "";

			// Only group messages name the sender inside the text, because the title already holds
			// the group name.
			if (EMMessage.ChatType.GroupChat == message.getChatType()) {
				ticker_text += user.getDisplayName() + "：";
			}
			
			// Media types become fixed labels. CMD uses the message's "title" attribute, falling
			// back to an empty string.
			switch (message.getType()) {
			case TXT:
				ticker_text += ((TextMessageBody) message.getBody()).getMessage();
				break;
			case IMAGE:
				ticker_text += "[图片]";
				break;
			case VIDEO:
				ticker_text += "[视频]";
				break;
			case LOCATION:
				ticker_text += "[位置]";
				break;
			case VOICE:
				ticker_text += "[声音]";
				break;
			case FILE:
				ticker_text += "[文件]";
				break;
			case CMD:
				ticker_text += message.getStringAttribute("title", "");
				break;
			}
			appContext.getPackageManager().getLaunchIntentForPackage(packageName);
			Intent intent;
			// Messages from these four sender ids open a web view on a jump URL built from the
			// "gcwds.server" system property plus the sender id, instead of opening the chat.
			if ("528".equals(userId) || "530".equals(userId) || "578".equals(userId) || "4".equals(userId)) {
				String url = message.getStringAttribute("url");
				Console.d(TAG, "url is " + url); 
				intent = new Intent(appContext, WebViewActivity.class);
				intent.putExtra("bundle_user_Id", userId);
				intent.putExtra("bundle_url", System.getProperty("gcwds.server", "http://pc.app.example") + "/jump/app?public_id=" + userId);
			} else {
				// Every other message reopens the app's launch activity, with extras that say to
				// jump to a chat and of which type.
				intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
				intent.putExtra("bundle_jump", "ChatActivity");
				if (EMMessage.ChatType.GroupChat == message.getChatType()) {
					intent.putExtra("chat_type", "GroupChat");
				} else if (EMMessage.ChatType.ChatRoom == message.getChatType()) {
					intent.putExtra("chat_type", "chatRoom");
				} else {
					intent.putExtra("chat_type", "single");
				}
				// A single chat is addressed by the sender, while a group or room is addressed by
				// the message target.
				intent.putExtra("your_id", EMMessage.ChatType.Chat == message.getChatType() ? userId : message.getTo());
			}
			ticker_text = SmileUtils.getText(ticker_text);
			String mNewContent = ticker_text;
			// Example: a third unread message "hi" gives the content "[3条] hi", while the ticker
			// stays "hi".
			if (msg_count > 1)
				mNewContent = "[" + msg_count + "条] " + ticker_text;
			
			showNotification(userId, intent, notification_id, title, ticker_text, mNewContent);
			
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/**
	 * Posts or replaces the notification under notification_id, then triggers vibration and sound.
	 */
	public void showNotification(String userId, Intent intent, int notification_id, CharSequence title, CharSequence ticker_text, CharSequence content) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		if (intent != null) {
			// Using the notification id as the request code gives each conversation its own
			// PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest intent's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notification_id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
		}
		// Also advances the shared counter. Example: after the first conversation takes id 1, the
		// next new conversation gets id 3.
		notification_num++;
		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS & Notification.FLAG_ONLY_ALERT_ONCE);
		mBuilder.setContentTitle(title);
		mBuilder.setLights(0xFF00EEFF, 500, 2000);
		mBuilder.setTicker(ticker_text);
		mBuilder.setContentText(content);
		Notification nt = mBuilder.getNotification();
		// Added after building so the light settings take effect on the posted notification.
		nt.flags |= Notification.FLAG_SHOW_LIGHTS;

		// Reusing an id replaces that conversation's existing notification rather than stacking a
		// new one.
		notificationManager.notify(notification_id, nt);
		
		viberateAndPlayTone(userId);
	}

/**
 * Alerts every time when the quiet-hours switch is off. When it is on, it alerts only outside the
 * window from start_time_minute to end_time_minute. Each path applies the same throttle, vibrate
 * and tone steps.
 */
public void viberateAndPlayTone(String userId) {
		
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Minutes since midnight; for example, 13:45 gives 13*60+45 = 825.
		int nowMinute = hour * 60 + minute;// 当前分钟数
		// Defaults give a window from 23:00 (1380) to 07:00 (420), and the quiet-hours switch
		// defaults to on.
		int startTime = SharedPreferencesHelper.getInt("start_time_minute",23 * 60);//开始分钟数
		int endTime = SharedPreferencesHelper.getInt("end_time_minute",7 * 60);// 结束分钟数
		boolean isOpenPreventDisturb = SharedPreferencesHelper.getBoolean("open_prevent_disturb",true);
		
		if (!isOpenPreventDisturb){
			// 勿扰开关
			SettingManager model = SettingManager.getInstance();
			
			// Alerts within 2000 ms of the previous one are skipped entirely, with no vibration or
			// tone.
			if (System.currentTimeMillis() - lastNotifiyTime < 2000) {
				// received new messages within 2 seconds, skip play ringtone
				return;
			}
			try {
				// The timestamp is taken before any early return below, so the throttle holds even
				// when the sound is skipped.
				lastNotifiyTime = System.currentTimeMillis();

				// 判断是否震动
				if (model.getSettingMsgVibrate()) {
					// Waits 0 ms, vibrates 180 ms, pauses 80 ms, then vibrates 120 ms. A repeat
					// index of -1 plays the pattern once.
					long[] pattern = new long[] { 0, 180, 80, 120 };
					vibrator.vibrate(pattern, -1);
				}
		
				// Checked after vibrating, so silent ringer mode still vibrates but suppresses the
				// tone.
				if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
					return;
				}
				if(model.getMsgSound()){
					// If no Ringtone can be made from the bundled sound, this alert ends here and
					// creation is retried next time.
					if (ringtone == null) {
						Uri notificationsound;
						notificationsound = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + R.raw.message_all);
						ringtone = RingtoneManager.getRingtone(appContext, notificationsound);
						if(ringtone == null){
							return;
						}
					}
					// A tone that is still playing is not restarted.
					if (!ringtone.isPlaying()) {
						String vendor = Build.MANUFACTURER;
			
						ringtone.play();
						// on samsung devices, stop the ringtone after 2s
						// if it is still playing
						if (vendor != null && vendor.toLowerCase(Locale.getDefault()).contains("samsung")) {
							Thread ctlThread = new Thread() {
								public void run() {
									try {
										Thread.sleep(2000);
										if (ringtone.isPlaying()) {
											ringtone.stop();
										}
									} catch (Exception e) {
									}
								}
							};
							ctlThread.start();
						}
					}
				}
				
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}else{
			//开关打开
			
			if (startTime > endTime) {
				/**
				 * 比如23-7,如果发现当前时间大于endtime并且小于startime，则响铃；否则不响铃
				 */
				if (nowMinute > endTime && nowMinute < startTime) {
					// Overnight window: with 1380 to 420, 12:00 (720) alerts, while 23:30 (1410)
					// and exactly 07:00 (420) stay quiet because both comparisons are strict.
					SettingManager model = SettingManager.getInstance();
					
					if (System.currentTimeMillis() - lastNotifiyTime < 2000) {
						// received new messages within 2 seconds, skip play ringtone
						return;
					}
					try {
						lastNotifiyTime = System.currentTimeMillis();

						// 判断是否震动
						if (model.getSettingMsgVibrate()) {
							long[] pattern = new long[] { 0, 180, 80, 120 };
							vibrator.vibrate(pattern, -1);
						}
				
						if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
							return;
						}
						if(model.getMsgSound()){
							if (ringtone == null) {
								Uri notificationsound;
								notificationsound = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + R.raw.message_all);
								ringtone = RingtoneManager.getRingtone(appContext, notificationsound);
								if(ringtone == null){
									return;
								}
							}
							if (!ringtone.isPlaying()) {
								String vendor = Build.MANUFACTURER;
					
								ringtone.play();
								// on samsung devices, stop the ringtone after 2s
								// if it is still playing
								if (vendor != null && vendor.toLowerCase(Locale.getDefault()).contains("samsung")) {
									Thread ctlThread = new Thread() {
										public void run() {
											try {
												Thread.sleep(2000);
												if (ringtone.isPlaying()) {
													ringtone.stop();
												}
											} catch (Exception e) {
											}
										}
									};
									ctlThread.start();
								}
							}
						}
						
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
					
				}

			} else if (startTime <= endTime) {// 6-8点或者0-7点，如果发现当前时间大于startime并且小于endtime，则不响铃
				// Same-day window: with 360 to 480, 07:00 (420) is quiet, but exactly 06:00 (360)
				// alerts because the bounds are exclusive.
				if ((startTime < nowMinute) && (nowMinute < endTime)) {

				} else {
					SettingManager model = SettingManager.getInstance();
					
					if (System.currentTimeMillis() - lastNotifiyTime < 2000) {
						// received new messages within 2 seconds, skip play ringtone
						return;
					}
					try {
						lastNotifiyTime = System.currentTimeMillis();

						// 判断是否震动
						if (model.getSettingMsgVibrate()) {
							long[] pattern = new long[] { 0, 180, 80, 120 };
							vibrator.vibrate(pattern, -1);
						}
				
						if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
							return;
						}
						if(model.getMsgSound()){
							if (ringtone == null) {
								Uri notificationsound;
								notificationsound = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + R.raw.message_all);
								ringtone = RingtoneManager.getRingtone(appContext, notificationsound);
								if(ringtone == null){
									return;
								}
							}
							if (!ringtone.isPlaying()) {
								String vendor = Build.MANUFACTURER;
					
								ringtone.play();
								// on samsung devices, stop the ringtone after 2s
								// if it is still playing
								if (vendor != null && vendor.toLowerCase(Locale.getDefault()).contains("samsung")) {
									Thread ctlThread = new Thread() {
										public void run() {
											try {
												Thread.sleep(2000);
												if (ringtone.isPlaying()) {
													ringtone.stop();
												}
											} catch (Exception e) {
											}
										}
									};
									ctlThread.start();
								}
							}
						}
						
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
					
				}

			}
		}
		
	}

	/**
	 * Synchronized lazy creation, so only one instance with its shared state exists.
	 */
	public static synchronized NotifyManager getInstance(){
		if(instance==null){
			instance = new NotifyManager();
		}
		return instance;
	}
}
